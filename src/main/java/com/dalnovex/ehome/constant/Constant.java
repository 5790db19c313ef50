package com.dalnovex.ehome.constant;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 全局常量与运行时数据
 */
public class Constant {

    /** true: personal channel (channel-id PMBS), false: enterprise (EMBS). */
    public static boolean isPer_Ent = true;

    /** The H5 meta data: assets/meta.json, replaced by the server's getMetaContents reply. */
    public static JSONObject metaJson;

    /** The verified meta data of the resource update (meta package or assets/meta.json). */
    public static JSONObject accessInfo;

    /** Resource folders of the app's files dir; each ends with a separator. */
    public static final String THEME_FILE_DIRECTORY = resourceDir("androidtheme");
    public static final String ICON_FILE_DIRECTORY = resourceDir("appicon");
    public static final String META_FILE_DIRECTORY = resourceDir("appmeta");

    /**
     * RSA public key (Base64 X.509 DER) that checks the signature of the resource digest files
     * (cc_signature.txt).
     */
    public static final String signPubKeyDERTEST = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAucq7Y42mFQ3BeAnn2EF23zMlMKOJ3hp61fkislrLboNFTNZBpHYpuOGkWENb15hYPvgRmVkTHgAuH9FKtFMwZRHeinjn1a4cIr1TX+HCmvwCcA46bnDGTVTkfjlfCuRisnN60q5tdTW2GMk60ta5sJcK42NRCrZ/yG75pEkAYef2EbnXrabEFqukJZ1MSjRGFu8EQNd8Ylyh6oyEQ8R+aFTnPQLYzLYiqpr4pxGW2ztQAReLR82MZTqGOgyo4g6i41tkTk1jCDpcF6It3W62IHdftLudiC7tHVzdNC7Dsto0TU9VSP4Lnv1ZaErkSTHGR4PE4KTOkCXEiK+Iig71/wIDAQAB";

    private static String resourceDir(String name) {
        File dir = new File(Utils.getApp().getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
