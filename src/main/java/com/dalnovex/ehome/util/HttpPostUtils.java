/*
 * Keeps locally cached resources (theme packages, an icon set, a meta JSON file and skin folders)
 * in step with versions reported by the server, and also builds RPC queries, downloads and
 * installs an APK, stores key info and sets a process-wide HTTPS hostname check. The check methods
 * compare a version saved in the "version_group_id" preference group with the server's version and
 * call the matching update method, which downloads a zip asynchronously, refuses entries
 * containing "../", unzips it and verifies it. Verification has two layers: cc_signature.txt must
 * hold an RSA signature over the text of cc_digest.txt, and that digest is JSON whose "source"
 * array lists a url and an MD5 digest per file; failing files or whole folders are deleted. Meta
 * content ends up in the shared static Constant.accessInfo, with the bundled assets meta.json as
 * fallback.
 */
package com.dalnovex.ehome.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import cn.zalreria.iprotect.utils.AlgUtils;

import com.zalreria.fpaas.common.utils.RSASignature;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.callback.BaseCallback;
import com.dalnovex.ehome.bean.ResourceBean;
import com.dalnovex.ehome.constant.Constant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zalreria.fpaas.common.utils.MD5Util;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Stateless holder of static helpers; all shared state lives in the preference group
 * "version_group_id", the folders named in Constant, and Constant.accessInfo.
 */
public class HttpPostUtils {

    private static final String TAG = "HttpPostUtils";

    /**
     * Decides whether the theme at position must be downloaded, using the key rscId + "version" in
     * the preference group. A stored version that differs from the server's clears the old theme
     * folder, saves the new version and downloads; an equal version with a missing folder
     * downloads again; no stored version saves and downloads. The version is saved before the
     * download finishes, and updateAndroidTheme's onError resets it to "", which sends the next
     * call down the first-time branch. Example: stored "3", server "4" gives delete, save "4",
     * download.
     */
    public static void checkAndroidTheme(ResourceBean resourceBean,int position){
        //当前版本
        String themeRscId = resourceBean.getList().get(position).getRscId();//主题ID
        String themeRscVersion = resourceBean.getList().get(position).getRscVersion();//主题版本
        //主题 key
        String themeVersionKey = themeRscId + "version";
        // The same group also holds "iconVersion" and "metaVersion", so theme, icon and meta
        // checks read and write one shared store.
        SharedPrefUtil spu = new SharedPrefUtil("version_group_id");
        String currentVersion = spu.getValue(themeVersionKey);
        LogUtil.e(TAG + " checkAndroidTheme：themeVersionKey 为" + themeVersionKey);
        LogUtil.e(TAG + " checkAndroidTheme：themeRscVersion 为" + themeRscVersion);
        //主题存在，判断版本是否一致
        if (spu.hasKeyValue() && !StringUtils.isEmpty(currentVersion)){
            LogUtil.e(TAG + " checkAndroidTheme：当前 currentVersion 为 " + currentVersion);
            File activityThemeDirectory = FileUtils.getFileByPath(Constant.THEME_FILE_DIRECTORY + themeRscId);
            //版本不一致
            if (!currentVersion.equals(themeRscVersion)) {
                LogUtil.e(TAG + " checkAndroidTheme：当前 currentVersion 为 " +currentVersion + " 服务端 themeRscVersion 为 " +themeRscVersion);
                //主题文件夹存在，删除
                if (FileUtils.isFileExists(activityThemeDirectory)) {
                    FileUtils.delete(activityThemeDirectory);
                }
                //更新版本
                spu.insertKeyValue(themeVersionKey,themeRscVersion);

                //更新主题文件
                updateAndroidTheme(resourceBean,position);

            } else if (!activityThemeDirectory.exists()) { //版本一致，但文件不存在
                LogUtil.e(TAG + " checkAndroidTheme：文件不存在，重新下载");
                updateAndroidTheme(resourceBean,position);
            }
        }else {//主题不存在，首次获取 themeRscId  themeRscVersion
            LogUtil.e(TAG + " checkAndroidTheme：key 不存在或当前 currentVersion 为 null");
            spu.insertKeyValue(themeVersionKey,themeRscVersion);

            //更新主题文件
            updateAndroidTheme(resourceBean,position);
        }
    }

    /**
     * MD5 pass over unpacked files, driven by the JSON in baseDigest. An empty digest text, a
     * missing "source" array or any node with an empty "digest" deletes the whole directory and
     * stops. For every other node, each file in list whose path contains the node's url is hashed
     * and deleted on mismatch; files that no url matches are kept. Example: node {url "a.png",
     * digest "X"} against file ".../a.png" hashing to "Y" deletes that file only.
     */
    public static void checkFileMd5(String baseDigest,String directory, List<File> list){
        if(StringUtils.isEmpty(baseDigest)){
            FileUtils.delete(directory);
            return;
        }

        JSONArray nodes = JSON.parseObject(baseDigest).getJSONArray("source");

        if (nodes == null){
            FileUtils.delete(directory);
            return;
        }

        // Nodes are processed in order, so an empty digest in a later node still deletes the
        // directory even after earlier nodes have passed.
        for(int i = 0 ; i < nodes.size() ; i++){
            String digest = nodes.getJSONObject(i).getString("digest");
            String url = nodes.getJSONObject(i).getString("url");
            if (StringUtils.isEmpty(digest)){
                //删除当前目录
                FileUtils.delete(directory);
                return;
            }
            for (int k = 0; k < list.size(); k++) {
                // Matching is by substring, so a url also selects any longer path that contains
                // it, and one file can be checked against several nodes.
                if (list.get(k).getPath().contains(url)) {//本地md5   服务端digest
                    String md5String = MD5Util.getFileMD5String(list.get(k));
                    // The comparison is exact and case-sensitive, so the server digest must use
                    // the same hex form MD5Util returns; an empty hash also counts as a failure.
                    if (StringUtils.isEmpty(md5String) || !digest.equals(md5String)){
                        //删除校验失败的文件
                        FileUtils.delete(list.get(k));
                    }
                }
            }
        }
    }

    /**
     * 检查icon图片版本
     * @param resourceBean RPC请求返回的资源集合信息
     * @param position icon图片的位置
     */
    public static void checkIconVersion(ResourceBean resourceBean, int position){
        // Same decision flow as checkAndroidTheme but with the fixed key "iconVersion" and the
        // "icon" folder. A missing group, an empty stored version or a different server version
        // saves the server version and downloads. An equal version re-verifies the existing icons
        // in place when the folder holds at least three files, and downloads again otherwise.
        SharedPrefUtil spu = new SharedPrefUtil("version_group_id");
        ResourceBean.ListBean iconInfo = resourceBean.getList().get(position);
        if (!spu.hasKeyValue()){
            LogUtil.e(TAG + " checkIconVersion：第一次设置icon资源信息");
            spu.insertKeyValue("iconVersion",iconInfo.getRscVersion());
            updateIconRes(iconInfo.getFilePath(),iconInfo.getFileName());
        }else {
            String currentIconVersion = spu.getValue("iconVersion");
            if (StringUtils.isEmpty(currentIconVersion)){
                LogUtil.e(TAG + " checkIconVersion：currentIconVersion 为空");
                spu.insertKeyValue("iconVersion",iconInfo.getRscVersion());
                updateIconRes(iconInfo.getFilePath(),iconInfo.getFileName());
            }else {
                if (!currentIconVersion.equals(iconInfo.getRscVersion())){
                    LogUtil.e(TAG + " checkIconVersion：icon 本地版本和服务端版本不一致");
                    spu.insertKeyValue("iconVersion",iconInfo.getRscVersion());
                    updateIconRes(iconInfo.getFilePath(),iconInfo.getFileName());
                }else {
                    String iconFileDirectory = Constant.ICON_FILE_DIRECTORY + "icon";
                    //本地存在icon图片
                    if (FileUtils.getFileByPath(iconFileDirectory).exists() && FileUtils.listFilesInDir(iconFileDirectory).size()>= 3) {
                        LogUtil.d(TAG + " checkIconVersion：icon存在");
                        initIconRes();
                    } else {    //本地  不存在 icon图片   重新下载
                        LogUtil.d(TAG + " checkIconVersion：icon不存在");
                        updateIconRes(iconInfo.getFilePath(),iconInfo.getFileName());
                    }
                }
            }
        }
    }

    /**
     * Checks only meta/meta.json against the first node of the digest's "source" array, so that
     * node must describe meta.json. Returns false without deleting anything when the digest text,
     * the array or that node's digest is empty; on an MD5 mismatch or an empty hash it deletes the
     * whole meta folder and returns false.
     */
    public static boolean checkMetaFileMd5(String digest){
        String metaFilePath = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
        String metaJsonPath = metaFilePath + "meta.json";
        if(StringUtils.isEmpty(digest))
            return false;

        JSONArray nodes = JSON.parseObject(digest).getJSONArray("source");

        if (nodes == null){
            return false;
        }

        String digestNode = nodes.getJSONObject(0).getString("digest");
        if (StringUtils.isEmpty(digestNode)){
            return false;
        }
        File filePath = FileUtils.getFileByPath(metaJsonPath);
        String md5String = MD5Util.getFileMD5String(filePath);
        if (StringUtils.isEmpty(md5String) || !digestNode.equals(md5String)){
            //删除当前meta文件夹
            FileUtils.delete(metaFilePath);
            return false;
        }

        return true;
    }

    /**
     * Mirrors checkIconVersion for the meta file, using the key "metaVersion" and meta/meta.json
     * as the sign that a local copy exists.
     */
    public static void checkMetaVersion(ResourceBean resourceBean,int position){
        SharedPrefUtil spu = new SharedPrefUtil("version_group_id");
        ResourceBean.ListBean metaInfo = resourceBean.getList().get(position);
        if (!spu.hasKeyValue()){
            LogUtil.e(TAG + " checkMetaVersion：第一次设置meta文件信息");
            spu.insertKeyValue("metaVersion",metaInfo.getRscVersion());
            updateMetaFile(metaInfo.getFilePath());
        }else {
            String currentMetaVersion = spu.getValue("metaVersion");
            if (StringUtils.isEmpty(currentMetaVersion)){
                LogUtil.e(TAG + " checkMetaVersion：currentMetaVersion 为空");
                spu.insertKeyValue("metaVersion",metaInfo.getRscVersion());
                updateMetaFile(metaInfo.getFilePath());
            }else {
                if (!currentMetaVersion.equals(metaInfo.getRscVersion())){
                    LogUtil.e(TAG + " checkMetaVersion：meta 本地版本和服务端版本不一致");
                    spu.insertKeyValue("metaVersion",metaInfo.getRscVersion());
                    updateMetaFile(metaInfo.getFilePath());
                }else {
                    String metaFilePath = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
                    File metaFileDirectory = FileUtils.getFileByPath(metaFilePath + "meta.json");
                    //本地不存在meta文件，重新下载
                    if (!metaFileDirectory.exists()) {
                        LogUtil.e(TAG + " checkMetaVersion：meta文件不存在");
                        updateMetaFile(metaInfo.getFilePath());
                    } else {    //本地存在meta文件
                        LogUtil.e(TAG + " checkMetaVersion：meta存在");
                        // initMeta loads only while accessInfo is null, so clearing it here forces
                        // the local file to be verified and read again rather than keeping
                        // whatever was loaded before.
                        Constant.accessInfo = null;
                        initMeta();
                    }
                }
            }
        }
    }

    /**
     * MD5 pass for one skin folder. Unlike checkFileMd5 it lists the folder itself, does not treat
     * an empty node digest as fatal, and stops scanning files for a node after the first file it
     * deletes. An empty digest text or a missing "source" array deletes the whole folder.
     */
    public static void checkSkinFileMd5(String baseDigest,String directory){
        if(StringUtils.isEmpty(baseDigest)){
            FileUtils.delete(directory);
            LogUtil.e(TAG + " checkSkinFileMd5：" + "baseDigest 为空");
            return;
        }

        JSONArray nodes = JSON.parseObject(baseDigest).getJSONArray("source");

        if (nodes == null){
            FileUtils.delete(directory);
            LogUtil.e(TAG + " checkSkinFileMd5：" + "source 为空");
            return;
        }
        List<File> list = FileUtils.listFilesInDir(directory);

        for(int i = 0 ; i < nodes.size() ; i++){
            com.alibaba.fastjson.JSONObject jsonNode = nodes.getJSONObject(i);
            String digest = jsonNode.getString("digest");
            String url = jsonNode.getString("url");
            for (int j = 0; j < list.size(); j++) {
                if (!list.get(j).getPath().contains(url)){
                    continue;
                }
                String md5String = MD5Util.getFileMD5String(list.get(j));
                // With a null node digest, equals returns false, so every file matched by that
                // node's url fails and is deleted.
                if (StringUtils.isEmpty(md5String) || !md5String.equals(digest)){
                    //删除当前皮肤文件
                    FileUtils.delete(list.get(j));
                    LogUtil.e(TAG + " checkSkinFileMd5：" + list.get(j).getPath() + " 验签失败");
                    break;
                }
            }
        }
    }

    /**
     * meta文件获取
     */
    public static void getMetaJson(final BaseCallback baseCallback){
        // Asks the RPC layer for the meta contents; the parameters are fixed and the reply arrives
        // later on baseCallback. No request type is set, so the RPC layer's default method is
        // used.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("paip-pmarketingSandBox/getMetaContents/Query")
                .addParam("_locale", "zh_CN")
                .addParam("channel","PMBS")
                .addParam("entity","plhd")
                .addParam("filename","meta.json")
                .addParam("type","meta")
                .addParam("version","1.0.0")
                .build();

        RpcUtil.getDefault().doAsync(info, baseCallback);
    }

    /**
     * 获取splash启动图
     * @param baseCallback
     */
    public static void getSplashImage(final BaseCallback baseCallback){
        // POSTs an advertisement query for the splash image, sending the locale as a header
        // instead of a "_locale" parameter; the reply is delivered to baseCallback.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("paip-pmarketingSandBox/getAdvertisement/Query")
                .setRequestType(HttpInfo.POST)
                .addHead("Accept-Language", "zh_CN")
                .addParam("version","1.0.0")
                .addParam("channel","PMBS")
                .addParam("entity","plhd")
                .addParam("PlatId","ANDROID")
                .build();
        RpcUtil.getDefault().doAsync(info, baseCallback);
    }

    /**
     * Queries the server timestamp; the operation type carries its own version query string in
     * addition to the "version" parameter.
     */
    public static void getTimestamp(final BaseCallback baseCallback){
        String threadId = String.valueOf(UUID.randomUUID());
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("eaas/TimestampService/query?version=1.0.0")
                .addParam("_locale", "zh_CN")
                .addParam("channel","PMBS")
                .addParam("version","1.0.0")
                .build();
        RpcUtil.getDefault().doAsync(info, baseCallback);
    }

    /**
     * Splits a distinguished name on commas and returns the trimmed text after the first "=" of
     * the first part that contains attributeType, or "" when no part does. Example:
     * "CN=*.foo.bar,O=Org" with "CN=" gives "*.foo.bar". Matching is by substring, and a value
     * holding a further "=" keeps only the text up to it.
     */
    public static String getValByAttributeTypeFromIssuerDN(String source,String attributeType) {
        String[] list = source.split(",");
        for (String tem : list){
            if(tem.contains(attributeType)){
                String[] attributes = tem.trim().split("=");
                if (attributes[1] != null){
                    return attributes[1].trim();
                }
            }
        }
        return "";
    }

    /**
     * httpAPP版本更新
     */
    public static void getVersion(String ResourceVersion,final BaseCallback baseCallback){
        // POSTs the app version query; ResourceVersion is passed through unchanged and the reply
        // goes to baseCallback.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("FPAAS-DEPLOY/AppVersionQuery/query")
                .setRequestType(HttpInfo.POST)
                .addHead("Accept-Language", "zh_CN")
                .addParam("version","1.0.0")
                .addParam("entity","plhd")
                .addParam("PlatId","ANDROID")
                .addParam("ResourceVersion",ResourceVersion)
                .build();
        RpcUtil.getDefault().doAsync(info, baseCallback);
    }

    /**
     * Uses the given videoUrl itself as the operation type and sends it as a GET with the common
     * header and parameters.
     */
    public static void getVideo(String videoUrl,final BaseCallback baseCallback){
        HttpInfo info = HttpInfo.Builder()
                .setOperationType(videoUrl)
                .setRequestType(HttpInfo.GET)
                .addHead("Accept-Language", "zh_CN")
                .addParam("version","1.0.0")
                .addParam("entity","plhd")
                .addParam("PlatId","ANDROID")
                .build();
        RpcUtil.getDefault().doAsync(info, baseCallback);
    }

    /**
     * Re-verifies the icons already on disk without downloading. Fewer than three files stops
     * early. The digest and signature are found by file name; a passing signature with a non-empty
     * digest runs the MD5 pass over a recursive listing, while a failing signature deletes the
     * whole icon folder.
     */
    public static void initIconRes(){
        LogUtil.d(TAG + " initIconRes： 读取本地icon资源");
        String iconFileDirectory = Constant.ICON_FILE_DIRECTORY + "icon";
        List<File> iconUnzipFileList = FileUtils.listFilesInDir(iconFileDirectory);
        if (ObjectUtils.isEmpty(iconUnzipFileList) || iconUnzipFileList.size() < 3) {
            LogUtil.e(TAG + " initIconRes：图标资源为空");
            return;
        }

        String iconFileDigestPath = "";
        String iconVerifyResult = "";//验签结果路径
        String baseDigest = "";//验签摘要内容

        for(File tem : iconUnzipFileList){
            // When either file is absent its path stays at the initial value, and
            // verifySignForDigestFile then decides from what it can read.
            if(tem.getPath().contains("cc_digest.txt")){//验签摘要
                iconFileDigestPath = tem.getPath();
                baseDigest = FileIOUtils.readFile2String(tem);
            }else if (tem.getPath().contains("cc_signature.txt")){//验签摘要结果
                iconVerifyResult = tem.getPath();
            }
        }

        boolean verifySignFlag = HttpPostUtils.verifySignForDigestFile(iconFileDigestPath,iconVerifyResult);
        if (verifySignFlag && !StringUtils.isEmpty(baseDigest)) {
            LogUtil.d(TAG + " initIconRes：icon文件 公钥验证成功，开启md5验证");
            checkFileMd5(baseDigest,iconFileDirectory, FileUtils.listFilesInDir(iconFileDirectory, true));

            List<File> lastIconUnzipFileList = FileUtils.listFilesInDir(iconFileDirectory);
            LogUtil.d(TAG + " initIconRes：最后的文件数：" + lastIconUnzipFileList.size());
            // Files removed by the MD5 pass stay removed; dropping below three only gets logged
            // here, and the next checkIconVersion with an equal version will then download again.
            if (lastIconUnzipFileList.size() < 3){
                LogUtil.e(TAG + " initIconRes：icon文件 md5验证失败");
            }else {
                LogUtil.d(TAG + " initIconRes：icon文件 md5验证成功");
            }
        }else {
            FileUtils.delete(iconFileDirectory);
            LogUtil.d(TAG + " initIconRes：icon文件公钥验证失败");
        }
    }

    /**
     * 从本地获取meta文件
     */
    public static void initMeta(){
        // Fills Constant.accessInfo once, only while it is null. A downloaded meta/meta.json is
        // used when its signature passes and its MD5 matches; otherwise the bundled assets
        // meta.json is parsed. The meta folder is deleted when the signature passed but the digest
        // is empty or the MD5 fails, and kept as is when the signature itself fails.
        String metaFilePath = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
        String metaJsonPath = metaFilePath + "meta.json";
        File metaFileDirectory = FileUtils.getFileByPath(metaJsonPath);
        //判断SD卡文件夹是否存在文件
        List<File> metaUnzipFileList = FileUtils.listFilesInDir(metaFilePath);
        String metaFileDigestPath = "";
        String metaFileDigest = "";
        String metaVerifyResult = "";

        // A null listing means the folder is absent, in which case the digest and signature paths
        // stay unset and the later check falls through to the assets copy.
        if(metaUnzipFileList != null && Constant.accessInfo == null){
            for(File tem : metaUnzipFileList){
                if(tem.getPath().contains("cc_digest.txt")){//验签摘要
                    metaFileDigestPath = tem.getPath();
                    metaFileDigest = FileIOUtils.readFile2String(tem);
                }else if (tem.getPath().contains("cc_signature.txt")){//验签摘要结果
                    metaVerifyResult = tem.getPath();
                }
            }
        }

        if (Constant.accessInfo == null) {
            //metaJsonPath本地文件存在
            if (metaFileDirectory.exists() && verifySignForDigestFile(metaFileDigestPath,metaVerifyResult)) {
                // checkMetaFileMd5 already deletes the folder on a hash mismatch; the delete in
                // the else branch also covers an empty digest text, which it does not delete for.
                if (!StringUtils.isEmpty(metaFileDigest) && checkMetaFileMd5(metaFileDigest)) {
                   LogUtil.e(TAG + " initMeta： meta文件验签成功");
                    String body = FileIOUtils.readFile2String(metaFileDirectory);
                    Constant.accessInfo = JSON.parseObject(body);
                }else {
                    //删除当前meta文件夹
                    FileUtils.delete(metaFilePath);
                    Constant.accessInfo = JSON.parseObject(ResourceUtils.readAssets2String("meta.json"));
                }
            } else {
                //读取assets meta文件
                LogUtil.e(TAG + " initMeta： 读取本地meta文件");
                String body = ResourceUtils.readAssets2String("meta.json");
                Constant.accessInfo = JSON.parseObject(body);
            }
        }
    }

    /**
     * 安装应用，适用Android所有版本
     *  @param context
     * @param file       Apk安装包
     */
    public static void installApk(final Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authority要跟清单文件中配置的FileProvider的authorities一致
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // 以新任务启动安装界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * @param filePath zip路径
     * @return true  有效文件  false  非法文件或读取失败
     */
    public static boolean isZipFileValid(String filePath) {
        // Returns false as soon as any entry name contains "../", or when opening or reading the
        // zip throws an IOException; otherwise true after all entries are seen. Example: an entry
        // "a/../../b" makes it return false before anything is unpacked.
        boolean isValid = false;
        try {
            ZipFile zipFile = new ZipFile(filePath);
            for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                //过滤../
                if (zipEntryName.contains("../")) {
                    return false;
                }
            }
            zipFile.close();
            isValid = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 安全插件生成本地密钥
     *
     * @param cxt 上下文
     * @param infoKey 密钥标识
     * @param info 密钥信息
     */
    public synchronized static void saveKeyInfo(Context cxt, String infoKey, String info) throws JSONException {
        // Read-modify-write of the JSON object kept by AlgUtils: reads the current text, adds or
        // replaces infoKey, and saves the whole object back. An empty stored text starts a new
        // object, and stored text that is not a JSON object makes the JSONException reach the
        // caller. Being static synchronized, two calls in this class cannot interleave and drop
        // each other's keys.
        StringBuffer keyInfo = new StringBuffer();
        AlgUtils.readKeyInfo(cxt, keyInfo);
        JSONObject jsonObj;
        String keyInfostring = keyInfo.toString();
        if(!StringUtils.isEmpty(keyInfostring)){
            jsonObj = new JSONObject(keyInfostring);
        }else{
            jsonObj = new JSONObject();
        }
        jsonObj.put(infoKey, info);
        AlgUtils.saveKeyInfo(cxt,jsonObj.toString());
    }

    /**
     * 设置全局主机名校验：服务端证书的CN与主机名匹配即通过
     */
    public static void setHostnameVerifyer() {
        // Replaces the default hostname verifier for every HttpsURLConnection in the process that
        // uses the default. A host is accepted only when the subject CN of the first certificate
        // in the peer chain matches it through matchesHostname; a null session or hostname, an
        // empty chain, an empty CN or an SSLPeerUnverifiedException all reject. Subject
        // alternative names are not read.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (session == null)
                    return false;

                try {
                    Certificate[] certificateChain = session.getPeerCertificates();
                    if (hostname == null || certificateChain == null || certificateChain.length == 0)
                        return false;
                    X509Certificate cert = (X509Certificate) certificateChain[0];
                    // getName() returns the RFC 2253 form, such as "CN=*.foo.bar,O=Org", with
                    // commas between attributes, which is what the comma split in
                    // getValByAttributeTypeFromIssuerDN relies on.
                    String dn = cert.getSubjectX500Principal().getName();
                    String str = HttpPostUtils.getValByAttributeTypeFromIssuerDN(dn,"CN=");
                    if ((str!= null) && !(str.length() == 0)) {
                        return matchesHostname(hostname, str);
                    }
                } catch (SSLPeerUnverifiedException e) {
                    LogUtil.e(e.toString());
                }
                return false;
            }
        });
    }

    /**
     * A "*." CN accepts exactly one extra leading label, compared case-insensitively. Example with
     * cn "*.foo.bar": suffix ".foo.bar" (8 chars); "a.foo.bar" (9) gives prefixLength 1, the
     * suffix matches and no '.' sits before index 1, so it passes. "x.a.foo.bar" has a '.' at
     * index 1 in its prefix and fails, and "foo.bar" gives a negative prefixLength and fails. Any
     * other CN needs a case-insensitive exact match.
     */
    private static boolean matchesHostname(String hostname, String cn) {
        if (cn.startsWith("*.")) {
            String suffix = cn.substring(1);
            int prefixLength = hostname.length() - suffix.length();
            return prefixLength > 0
                    && hostname.regionMatches(true, prefixLength, suffix, 0, suffix.length())
                    && hostname.lastIndexOf('.', prefixLength - 1) < 0;
        }
        return hostname.equalsIgnoreCase(cn);
    }

    /**
     * 更新主题
     */
    public static void updateAndroidTheme(ResourceBean resourceBean,int resourceIndex){
        // Downloads the theme package to THEME_FILE_DIRECTORY + fileName, unpacks it into
        // THEME_FILE_DIRECTORY + rscId, then applies the signature check and the MD5 pass. The
        // values used by the callback are final because the anonymous callback captures them.
        // Exceptions raised while the request is being set up are only logged.
        try {
            ResourceBean.ListBean androidThemeInfo = resourceBean.getList().get(resourceIndex);
            final String themeRscId = androidThemeInfo.getRscId();
            final String themeVersionKey = themeRscId + "version";
            final String saveFilePath = Constant.THEME_FILE_DIRECTORY + androidThemeInfo.getFileName();
            LogUtil.e(TAG + " updateAndroidTheme： saveFilePath 为 "+saveFilePath);
            RequestParams requestParams = new RequestParams(androidThemeInfo.getFilePath());
            requestParams.setSaveFilePath(saveFilePath);    //保存文件路径
            // A fixed file name is needed because isZipFileValid and the unzip step open
            // saveFilePath directly, not the File handed to onSuccess.
            requestParams.setAutoRename(false); //不自动对保存的文件命名
            requestParams.setAutoResume(false); //不自动检查并断点续传
            x.http().get(requestParams, new Callback.CommonCallback<File>() {
                // Runs when the download completes; an invalid zip or a failed unzip returns early
                // without verifying anything.
                @Override
                public void onSuccess(File result) {
                    //解压文件的文件夹
                    String themeFilePath = Constant.THEME_FILE_DIRECTORY + themeRscId;
                    LogUtil.e(TAG + " updateAndroidTheme：解压后文件路径： "+themeFilePath);
                    List<File> upZipFiles = null;
                    try {
                        //检验文件是否合法
                        if (!HttpPostUtils.isZipFileValid(saveFilePath)) {
                            return;
                        }
                        upZipFiles = ZipUtils.unzipFile(saveFilePath, themeFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (upZipFiles == null){
                        return;
                    }

                    String activityThemeFileDigestPath = "";
                    String activityThemeDigestVerifyResult = "";//验签结果路径
                    String baseDigest = "";//验签摘要内容

                    for(File tem : upZipFiles){
                        if(tem.getPath().contains("cc_digest.txt")){//验签摘要
                            activityThemeFileDigestPath = tem.getPath();
                            baseDigest = FileIOUtils.readFile2String(tem);
                        }else if (tem.getPath().contains("cc_signature.txt")){//验签摘要结果
                            activityThemeDigestVerifyResult = tem.getPath();
                        }
                    }

                    //验签摘要结果
                    boolean verifySignFlag = HttpPostUtils.verifySignForDigestFile(activityThemeFileDigestPath,activityThemeDigestVerifyResult);
                    // With a valid signature only the individual files failing MD5 are removed; a
                    // failed signature or an empty digest removes the whole theme folder, which
                    // checkAndroidTheme later notices and downloads again.
                    if (verifySignFlag && !StringUtils.isEmpty(baseDigest)){
                        checkFileMd5(baseDigest,themeFilePath,upZipFiles);//主题
                    }else {
                        //删除当前主题文件
                        FileUtils.delete(themeFilePath);
                    }
                    LogUtil.e(TAG +" updateAndroidTheme：下载后文件路径 "+result.getPath());
                    // The zip is deleted by the result.delete() call inside this log statement, so
                    // removing the log line would also stop the downloaded package from being
                    // deleted.
                    LogUtil.e(TAG +" updateAndroidTheme：删除下载后的压缩文件 "+result.delete());//删除压缩文件
                }
                // Clearing the stored theme version to "" makes the next checkAndroidTheme take
                // its first-time branch and download again.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    SharedPrefUtil spu = new SharedPrefUtil("version_group_id");
                    spu.insertKeyValue(themeVersionKey,"");
                    LogUtil.e(TAG + " updateAndroidTheme：onError异常 " + ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            LogUtil.d(TAG + " updateAndroidTheme：Exception " + e.getMessage());
        }
    }

    /**
     * 更新安装包
     */
    public static void updateApk(final Context context, final String downloadUrl) {
        // Shows a progress dialog, downloads the APK to the external Download folder as
        // "<package>.apk", reports progress in percent, and on success closes the dialog and hands
        // the file to installApk. On failure the dialog is closed and an error dialog is shown.
        ProgressDialogUtils.showProgressDialog(context, "更新中");
        try {
            String filePath = Environment.getExternalStorageDirectory().toString() + "/Download/" + context.getPackageName() + ".apk";
            RequestParams requestParams = new RequestParams(downloadUrl);
            requestParams.setSaveFilePath(filePath);
            requestParams.setAutoRename(false); //不自动对保存的文件命名
            requestParams.setAutoResume(false); //不自动检查并断点续传
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {
                    ProgressDialogUtils.setMessage("更新中 0%");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    //回调实时下载进度
                    int curProgress = (int) (100L * current / total);
                    String message = "更新中 " + curProgress + "%";
                    ProgressDialogUtils.setMessage(message);
                    LogUtil.e(TAG + " updateApk：current:" + current + "  total" + total + "  curProgress:" + curProgress);
                }

                @Override
                public void onSuccess(final File result) {
                    ProgressDialogUtils.setMessage("更新中 100%");
                    ProgressDialogUtils.dismissProgressDialog();
                    HttpPostUtils.installApk(context, result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ProgressDialogUtils.dismissProgressDialog();
                    AlertDialogUtil.showInfoDialog(context, "网络连接失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            LogUtil.d(TAG + " updateApk：updateApk的异常：" + e.getMessage());
        }
    }

    /**
     * 更新icon文件
     */
    public static void updateIconRes(String downFilePath,String fileName){
        // Downloads the icon zip and unpacks it into the temporary folder "iconTemp", so the live
        // "icon" folder stays in use until the new set passes the zip check, the signature check
        // and the MD5 pass with at least three files left. Each failure path deletes the zip and
        // the temporary folder and calls initIconRes to re-check the icons already in place.
        final String saveFilePath = Constant.ICON_FILE_DIRECTORY + fileName;
        final String unzipFilePath = Constant.ICON_FILE_DIRECTORY + "iconTemp";
        final String currentIconPath = Constant.ICON_FILE_DIRECTORY + "icon";
        try {
            RequestParams requestParams = new RequestParams(downFilePath);
            requestParams.setSaveFilePath(saveFilePath);    //保存文件路径
            requestParams.setAutoRename(false); //不自动对保存的文件命名
            requestParams.setAutoResume(false); //不自动检查并断点续传
            x.http().get(requestParams, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // A missing downloaded file leaves the current icons as they are and only
                    // re-verifies them.
                    if (result == null || !result.exists()){
                        LogUtil.e(TAG + " updateIconRes：下载失败，文件不存在");
                        initIconRes();
                        return;
                    }
                    LogUtil.d(TAG + " updateIconRes：下载完成，文件路径：" + result.getPath());

                    boolean isValid = HttpPostUtils.isZipFileValid(saveFilePath);
                    if (!isValid){
                        FileUtils.delete(saveFilePath);
                        LogUtil.e(TAG + " updateIconRes：检验压缩文件出错");
                        initIconRes();
                        return;
                    }

                    try {
                        //解压到临时文件夹
                        List<File> upZipFiles = ZipUtils.unzipFile(saveFilePath, unzipFilePath);
                        LogUtil.d(TAG + " updateIconRes：upZipFiles文件数：" + (upZipFiles == null ? 0 : upZipFiles.size()));

                        File unzipFile = FileUtils.getFileByPath(unzipFilePath);
                        LogUtil.d(TAG + " updateIconRes：解压文件夹路径：" + unzipFile.getPath());

                        if (upZipFiles == null){
                            LogUtil.e(TAG + " updateIconRes：压缩文件为空，initIconRes");
                            FileUtils.delete(saveFilePath);
                            FileUtils.delete(unzipFilePath);
                            initIconRes();
                            return;
                        }

                        String iconFileDigestPath = "";
                        String iconVerifyResult = "";//验签结果路径
                        String baseDigest = "";//验签摘要内容

                        for(File tem : upZipFiles){
                            if(tem.getPath().contains("cc_digest.txt")){//验签摘要
                                iconFileDigestPath = tem.getPath();
                                baseDigest = FileIOUtils.readFile2String(tem);
                            }else if (tem.getPath().contains("cc_signature.txt")){//验签摘要结果
                                iconVerifyResult = tem.getPath();
                            }
                        }

                        boolean verifySignFlag = HttpPostUtils.verifySignForDigestFile(iconFileDigestPath,iconVerifyResult);
                        if (!verifySignFlag || StringUtils.isEmpty(baseDigest)) {
                            FileUtils.delete(saveFilePath);
                            FileUtils.delete(unzipFilePath);
                            LogUtil.e(TAG + " updateIconRes：icon文件公钥验证失败");
                            initIconRes();
                            return;
                        }

                        LogUtil.d(TAG + " updateIconRes：icon文件 公钥验证成功，开启md5验证");
                        // Only the unpacked copy in the temporary folder is checked and trimmed
                        // here.
                        checkFileMd5(baseDigest, unzipFilePath, upZipFiles);

                        List<File> lastIconUnzipFileList = FileUtils.listFilesInDir(unzipFile);
                        LogUtil.d(TAG + " updateIconRes：最后的文件数：" + lastIconUnzipFileList.size());

                        // Three files is the same minimum that checkIconVersion and initIconRes
                        // expect of a usable icon folder.
                        if (lastIconUnzipFileList.size() < 3) {
                            FileUtils.delete(saveFilePath);
                            FileUtils.delete(unzipFilePath);
                            initIconRes();
                            LogUtil.e(TAG + " updateIconRes：icon文件 md5验证失败");
                            return;
                        }

                        LogUtil.d(TAG + " updateIconRes：icon文件 md5验证成功");
                        //删除正式图标文件
                        if (FileUtils.isFileExists(FileUtils.getFileByPath(currentIconPath))){
                            FileUtils.delete(currentIconPath);
                        }

                        //重命名为icon
                        FileUtils.rename(unzipFile, "icon");
                        FileUtils.delete(saveFilePath);

                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.e(TAG + " updateIconRes：" + e.getMessage());
                        FileUtils.delete(saveFilePath);
                        FileUtils.delete(unzipFilePath);
                        initIconRes();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The stored version is cleared so that the next check downloads again.
                    SharedPrefUtil spu = new SharedPrefUtil("version_group_id");
                    spu.insertKeyValue("iconVersion", "");
                    // Re-checks whatever icon set is still on disk after the failed download.
                    initIconRes();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG + " updateIconRes：updateIconFile的异常：" + e.getMessage());
        }
    }

    /**
     * 更新Meta文件
     */
    public static void updateMetaFile(String downFilePath){
        // Removes the current meta folder when meta.json exists, downloads the package to
        // META_FILE_DIRECTORY + "meta.zip" and unpacks it straight into that folder.
        // checkMetaFileMd5 then hashes the unpacked meta.json at the same path it reads. When both
        // checks pass, Constant.accessInfo is set from the new content directly; a failed MD5
        // check deletes the folder and calls initMeta, and a failed download also calls initMeta.
        String metaFilePath = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
        String metaJsonPath = metaFilePath + "meta.json";
        File metaFileDirectory = FileUtils.getFileByPath(metaJsonPath);
        //本地存在meta文件
        if (metaFileDirectory.exists()) {
           FileUtils.delete(metaFilePath);
        }
        try {
            final String saveFilePath = Constant.META_FILE_DIRECTORY + "meta.zip";
            RequestParams requestParams = new RequestParams(downFilePath);
            requestParams.setSaveFilePath(saveFilePath);    //保存文件路径
            requestParams.setAutoRename(false); //不自动对保存的文件命名
            requestParams.setAutoResume(false); //不自动检查并断点续传
            x.http().get(requestParams, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    List<File> upZipFiles = null;
                    try {
                        //检验文件是否合法
                        if (!HttpPostUtils.isZipFileValid(saveFilePath)) {
                            return;
                        }
                        upZipFiles = ZipUtils.unzipFile(saveFilePath, metaFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (upZipFiles == null){
                        LogUtil.e(TAG + " updateMetaFile：压缩文件为空，initMeta");
                        initMeta();
                        return;
                    }
                    String metaFileDigestPath = "";
                    String metaFileContent = "";
                    String metaFileDigest = "";
                    String metaVerifyResult = "";
                    for(File tem : upZipFiles){
                        if(tem.getPath().contains("cc_digest.txt")){//验签摘要
                            metaFileDigestPath = tem.getPath();
                            metaFileDigest = FileIOUtils.readFile2String(tem);
                        }else if (tem.getPath().contains("cc_signature.txt")){//验签摘要结果
                            metaVerifyResult = tem.getPath();
                        } else if (tem.getPath().contains("meta.json")){//meta文件
                            metaFileContent = FileIOUtils.readFile2String(tem);
                        }
                    }

                    boolean verifySignFlag = HttpPostUtils.verifySignForDigestFile(metaFileDigestPath,metaVerifyResult);
                    // When the signature fails or no meta.json content was found, nothing is
                    // loaded or deleted in this branch; only the zip gets removed below.
                    if (verifySignFlag && !StringUtils.isEmpty(metaFileContent)) {
                        if (!StringUtils.isEmpty(metaFileDigest) && checkMetaFileMd5(metaFileDigest)) {
                            Constant.accessInfo = JSON.parseObject(metaFileContent);
                            LogUtil.e(TAG + " updateMetaFile：meta文件验签成功");
                        }else {
                            //删除当前meta文件夹
                            FileUtils.delete(metaFilePath);
                            LogUtil.e(TAG + " updateMetaFile：meta文件验签失败");
                            initMeta();
                        }
                    }
                    LogUtil.e(TAG + " updateMetaFile：updateMetaFile meta.zip路径： "+result.getPath());
                    // As in updateAndroidTheme, the zip is deleted by result.delete() inside the
                    // log call.
                    LogUtil.e(TAG + " updateMetaFile：updateMetaFile finish meta file delete " + result.delete());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    initMeta();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG + " updateMetaFile：updateMetaFile的异常：" + e.getMessage());
        }
    }

    /**
     * Verifies a theme folder already on disk and returns its file listing after the checks, or
     * null when the folder does not exist. A failed signature or an empty digest deletes the whole
     * folder before the listing is taken, while a passing signature lets checkFileMd5 remove
     * individual failing files first.
     */
    public static List<File> verifyActivityThemeFile(String activityThemeFileDirectory){
        File activityThemeFileDirectoryFile = FileUtils.getFileByPath(activityThemeFileDirectory);

        if (activityThemeFileDirectoryFile != null && activityThemeFileDirectoryFile.exists()){
            String activityThemeFileDigestPath = "";
            String baseDigest = "";
            String activityThemeDigestVerifyResult = "";

            List<File> files = FileUtils.listFilesInDir(activityThemeFileDirectoryFile);
            for(File tem : files) {
                if (tem.getPath().contains("cc_digest.txt")) {//验签摘要
                    activityThemeFileDigestPath = tem.getPath();
                    baseDigest = FileIOUtils.readFile2String(tem);
                } else if (tem.getPath().contains("cc_signature.txt")) {//验签摘要结果
                    activityThemeDigestVerifyResult = tem.getPath();
                }
            }

            boolean verifySignFlag = HttpPostUtils.verifySignForDigestFile(activityThemeFileDigestPath,activityThemeDigestVerifyResult);
            if (verifySignFlag && !StringUtils.isEmpty(baseDigest)){
                LogUtil.e(TAG + " verifyActivityThemeFile："+ "公钥验证成功，开启md5摘要验证");
                checkFileMd5(baseDigest,activityThemeFileDirectory, files);//主题目录
            }else {
                LogUtil.e(TAG + " verifyActivityThemeFile："+ "公钥验证失败，开启删除文件");
                //删除当前主题文件
                FileUtils.delete(activityThemeFileDirectoryFile);
            }
            //返回主题目录下所有文件
            return FileUtils.listFilesInDir(activityThemeFileDirectory);
        }else {
            LogUtil.e(TAG + " verifyActivityThemeFile："+ "file 路径文件不存在");
            return null;
        }
    }

    /**
     * 判断摘要文件的验签是否通过
     * @param metaFileDigest 摘要文件
     * @param metaVerifyResult 验签文件
     * @return true 验签成功  false 验签失败
     */
    public static boolean verifySignForDigestFile(String metaFileDigest,String metaVerifyResult){
        // Reads the digest file and the signature file as UTF-8 text and checks the signature
        // against the digest text with the public key Constant.signPubKeyDERTEST through
        // RSASignature.doCheck. Returns false if either read yields null. The parameter names
        // mention meta, but theme, icon, meta and skin checks all use this method.
        String fileDigest = FileIOUtils.readFile2String(metaFileDigest, "utf-8");
        String verifyResult = FileIOUtils.readFile2String(metaVerifyResult, "utf-8");
        if(fileDigest != null && verifyResult != null) {
            return RSASignature.doCheck(fileDigest, verifyResult, Constant.signPubKeyDERTEST);
        }
        return false;
    }

    /**
     * 判断皮肤资源文件的验签是否通过
     * @param skinFileDirectory 皮肤资源文件根目录
     * @param skinType 皮肤风格  前端传递
     * @return
     */
    public static List<File> verifySkinFile(String skinFileDirectory,String skinType){
        // The digest and signature sit in the skin root folder, while the MD5 pass and any
        // deletion act only on the skinType subfolder. Example: root ".../skins" with skinType
        // "dark" verifies and returns the files of ".../skins/dark". Returns null when the root
        // folder does not exist.
        File file = FileUtils.getFileByPath(skinFileDirectory);
        if (file != null && file.exists()){
            String skinFileDigestPath = "";
            String skinFileDigest = "";
            String skinVerifyDigestResult = "";
            List<File> files = FileUtils.listFilesInDir(file);
            for(File tem : files) {
                if (tem.getPath().contains("cc_digest.txt")) {//验签摘要
                    skinFileDigestPath = tem.getPath();
                    skinFileDigest = FileIOUtils.readFile2String(tem);
                } else if (tem.getPath().contains("cc_signature.txt")) {//验签摘要结果
                    skinVerifyDigestResult = tem.getPath();
                }
            }

            // skinType comes from the caller unchanged and is appended as a path segment, so it
            // selects which subfolder is checked, deleted or listed.
            final String lastFilePath = skinFileDirectory + File.separator + skinType;//皮肤

            LogUtil.e(TAG + " verifySkinFile：皮肤资源路径：" + lastFilePath);

            boolean verifySignFlag = HttpPostUtils.verifySignForDigestFile(skinFileDigestPath,skinVerifyDigestResult);
            if (verifySignFlag && !StringUtils.isEmpty(skinFileDigest)){
                LogUtil.e(TAG + " verifySkinFile："+ "公钥验证成功，开启md5摘要验证");
                checkSkinFileMd5(skinFileDigest,lastFilePath);//皮肤目录
            }else {
                LogUtil.e(TAG + " verifySkinFile："+ "公钥验证失败，开启删除文件");
                //删除当前皮肤文件
                FileUtils.delete(lastFilePath);
            }
            // After a failed signature this lists a folder that was just deleted, so the caller
            // receives whatever the listing yields for a missing folder.
            return FileUtils.listFilesInDir(lastFilePath);
        }else {
            LogUtil.e(TAG + " verifySkinFile："+ "file 路径文件不存在");
        }
        return null;
    }
}
