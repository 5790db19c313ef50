/*
 * Keeps downloaded resource packs (an icon set, a meta.json configuration and theme or skin
 * packages) in step with the server, checking each pack before use. The check methods compare the
 * version stored in SharedPrefUtil group "version_group_id" with the server version in a
 * ResourceBean entry, save the new version, then call the matching update method. Each update
 * downloads a zip, rejects entries containing "../", unzips it, finds cc_digest.txt and
 * cc_signature.txt, checks the RSA signature over the digest, then checks per-file MD5 values and
 * deletes files that fail. initMeta fills the shared static Constant.accessInfo from the verified
 * cached meta.json, or from the bundled asset. The class also builds RPC requests, merges entries
 * into stored key info, sets a process-wide HTTPS hostname verifier, and downloads and installs an
 * APK update.
 */
package com.dalnovex.ehome.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import cn.zalreria.iprotect.utils.AlgUtils;

import com.zalreria.fpaas.common.utils.MD5Util;
import com.zalreria.fpaas.common.utils.RSASignature;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.callback.BaseCallback;
import com.dalnovex.ehome.bean.ResourceBean;
import com.dalnovex.ehome.constant.Constant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;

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
 * 资源下载、校验及接口请求
 **/
public class RequestApi {

    /**
     * Prefix for every log message written by this class.
     */
    private final String TAG = "RequestApi";

    public RequestApi() {
    }

    /**
     * Holder idiom: the JVM creates instance only when RequestApiHolder is first initialised,
     * which happens on the first getInstance call. Class initialisation runs once, so concurrent
     * first calls still share one object.
     */
    public static class RequestApiHolder {
        public static final RequestApi instance = new RequestApi();

        /**
         * Blocks instantiation of the holder itself; only its static field is meant to be used.
         */
        private RequestApiHolder() {
            throw new IllegalStateException("Utility class");
        }
    }

    /**
     * Returns the same shared object on every call. The public constructor above can still create
     * separate instances, and those do not share synchronized locking with this one.
     */
    public static RequestApi getInstance() {
        return RequestApiHolder.instance;
    }

    /**
     * Alias of getInstance; it returns the shared instance, not a new one.
     */
    public static RequestApi newInstance() {
        return getInstance();
    }

    /**
     * android主题皮肤的检查更新
     *
     * @param resourceBean resourceBean
     * @param index        att
     */
    public void checkAndroidTheme(ResourceBean resourceBean, int index) {
        // index must be a valid position in resourceBean.getList(), or get throws
        // IndexOutOfBoundsException before anything is stored.
        String themeRscId = resourceBean.getList().get(index).getRscId();
        String themeRscVersion = resourceBean.getList().get(index).getRscVersion();

        // The stored key is the resource id plus "version", so rscId "t01" is stored under
        // "t01version". updateAndroidTheme builds the same key when it clears the key on error.
        String themeVersionKey = themeRscId + "version";
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("version_group_id");
        String currentVersion = sharedPrefUtil.getValue(themeVersionKey);
        LogUtil.e(TAG + " checkAndroidTheme：themeVersionKey 为" + themeVersionKey);
        LogUtil.e(TAG + " checkAndroidTheme：themeRscVersion 为" + themeRscVersion);

        // First-run branch, taken when hasKeyValue() is false or no version is stored for this
        // theme. The server version is saved before the download starts. If the download fails,
        // updateAndroidTheme's onError clears the key to "", so the next check lands here again.
        if (!sharedPrefUtil.hasKeyValue() || StringUtils.isEmpty(currentVersion)) {
            LogUtil.e(TAG + " checkAndroidTheme：key 不存在或当前 currentVersion 为 null");
            sharedPrefUtil.insertKeyValue(themeVersionKey, themeRscVersion);
            // 首次加载创建版本号数据，下载主题
            updateAndroidTheme(resourceBean, index);
        } else {
            LogUtil.e(TAG + " checkAndroidTheme：当前 currentVersion 为 " + currentVersion);
            // THEME_FILE_DIRECTORY + rscId is the same directory updateAndroidTheme unzips into,
            // so its presence stands for an installed theme of this id.
            File themeFile = FileUtils.getFileByPath(Constant.THEME_FILE_DIRECTORY + themeRscId);
            // On a version change the old directory is removed first, so files from the previous
            // pack cannot mix with the new extraction.
            if (!currentVersion.equals(themeRscVersion)) {
                LogUtil.e(TAG + " checkAndroidTheme：当前 currentVersion 为 " +
                        currentVersion + " 服务端 themeRscVersion 为 " + themeRscVersion);
                // 如果版本号不一致,删除已下载目录，下载文件
                if (FileUtils.isDir(themeFile)) {
                    FileUtils.delete(themeFile);
                }
                // The new version is recorded before the download result is known; onError in
                // updateAndroidTheme resets it when the download fails.
                sharedPrefUtil.insertKeyValue(themeVersionKey, themeRscVersion);
                updateAndroidTheme(resourceBean, index);
            } else {
                // 如果版本号一致，判断已有的文件是否存在，不存在再下载
                if (!themeFile.exists()) {
                    LogUtil.e(TAG + " checkAndroidTheme：文件不存在，重新下载");
                    updateAndroidTheme(resourceBean, index);
                }
            }
        }
    }

    /**
     * 检查文件 md5值
     * md5验签
     *
     * @param digestString 摘要文件内容
     * @param directory    校验失败时删除的路径
     * @param unZipFiles   文件集合
     */
    public void checkFileMd5(String digestString, String directory, List<File> unZipFiles) {
        // An empty digest text rejects the whole pack: the entire directory is deleted, not just
        // the listed files.
        if (StringUtils.isEmpty(digestString)) {
            FileUtils.delete(directory);
            return;
        }
        // 取出 source 内容，判断文件是否相同
        JSONArray jsonStringList = JSON.parseObject(digestString).getJSONArray("source");
        if (jsonStringList == null) {
            FileUtils.delete(directory);
            return;
        }
        // Each source entry is matched to files by substring of the path, so every file whose path
        // contains url is hashed and compared with that entry's digest. Files that no entry names
        // are left in place.
        for (int i = 0; i < jsonStringList.size(); i++) {
            String digest = jsonStringList.getJSONObject(i).getString("digest");
            String url = jsonStringList.getJSONObject(i).getString("url");
            // One entry without a digest deletes the whole directory and stops. Files already
            // pruned by earlier entries stay deleted.
            if (StringUtils.isEmpty(digest)) {
                FileUtils.delete(directory);
                return;
            }
            // 解压后的文件集合
            for (int j = 0; j < unZipFiles.size(); j++) {
                // 如果文件不同，删除已下载的文件
                if (unZipFiles.get(j).getPath().contains(url)) {
                    String fileMD5String = MD5Util.getFileMD5String(unZipFiles.get(j));
                    // A mismatch deletes only that file and nothing is returned. Callers such as
                    // updateIconRes detect failure afterwards by counting the files that remain.
                    if (StringUtils.isEmpty(fileMD5String) || !digest.equals(fileMD5String)) {
                        FileUtils.delete(unZipFiles.get(j));
                    }
                }
            }
        }
    }

    /**
     * 检查 Icon 版本号是否更新，如果版本号不一致，下载文件
     *
     * @param resourceBean resourceBean
     * @param index        att
     */
    public void checkIconVersion(ResourceBean resourceBean, int index) {
        // Uses the fixed key "iconVersion", so only one icon pack version is tracked no matter
        // which list entry index points to.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("version_group_id");
        ResourceBean.ListBean bean = resourceBean.getList().get(index);

        // Downloads in three cases: nothing stored in the group, no icon version stored, or a
        // stored version that differs from the server's. Each case saves the server version first.
        // If the download fails, updateIconRes's onError resets it to "".
        if (!sharedPrefUtil.hasKeyValue()) {
            // 首次启动下载更新文件，并创建版本号sp存储
            LogUtil.e(TAG + " checkIconVersion：第一次设置icon资源信息");
            sharedPrefUtil.insertKeyValue("iconVersion", bean.getRscVersion());
            updateIconRes(bean.getFilePath(), bean.getFileName());
        } else {
            String currentIconVersion = sharedPrefUtil.getValue("iconVersion");
            if (StringUtils.isEmpty(currentIconVersion)) {
                LogUtil.e(TAG + " checkIconVersion：currentIconVersion 为空");
                // 版本号不存在，创建key，下载资源
                sharedPrefUtil.insertKeyValue("iconVersion", bean.getRscVersion());
                updateIconRes(bean.getFilePath(), bean.getFileName());
            } else {
                if (!currentIconVersion.equals(bean.getRscVersion())) {
                    LogUtil.e(TAG + " checkIconVersion：icon 本地版本和服务端版本不一致");
                    sharedPrefUtil.insertKeyValue("iconVersion", bean.getRscVersion());
                    updateIconRes(bean.getFilePath(), bean.getFileName());
                } else {
                    // 版本号一样，检查本地 icon 文件是否存在
                    String iconDirectory = Constant.ICON_FILE_DIRECTORY + "icon";
                    File iconDirectoryFile = FileUtils.getFileByPath(iconDirectory);
                    // A directory with fewer than 3 files counts as missing and is downloaded
                    // again. initIconRes and updateIconRes use the same minimum to decide whether
                    // an icon set is complete.
                    if (iconDirectoryFile.exists() && FileUtils.listFilesInDir(iconDirectory).size() >= 3) {
                        LogUtil.d(TAG + " checkIconVersion：icon存在");
                        // 初始化 icon 资源
                        initIconRes();
                    } else {
                        LogUtil.d(TAG + " checkIconVersion：icon不存在");
                        updateIconRes(bean.getFilePath(), bean.getFileName());
                    }
                }
            }
        }
    }

    /**
     * meta md5 验签
     *
     * @param digestString digestString
     * @return boolean
     */
    public boolean checkMetaFileMd5(String digestString) {
        // Always checks meta/meta.json under META_FILE_DIRECTORY, the path where updateMetaFile
        // unzips the package.
        String metaDirectory = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
        String metaPath = metaDirectory + "meta.json";

        // Returns false without deleting anything when the digest text is empty or has no "source"
        // array. Only an MD5 mismatch below removes files.
        if (StringUtils.isEmpty(digestString)) {
            // 解析为空，不进行处理
            return false;
        }

        // 取出 source 内容，判断文件是否相同
        JSONArray jsonStringList = JSON.parseObject(digestString).getJSONArray("source");
        if (jsonStringList == null) {
            // 解析为空，不进行处理
            return false;
        }

        // Only the first source entry is used: its digest is taken as the expected MD5 of
        // meta.json, and its url is ignored.
        String digest = jsonStringList.getJSONObject(0).getString("digest");
        if (StringUtils.isEmpty(digest)) {
            return false;
        }

        // 获取下载后的 meta 文件 md5 摘要
        String metaJsonDigest = MD5Util.getFileMD5String(FileUtils.getFileByPath(metaPath));
        // On mismatch the whole meta directory is deleted, including the digest and signature
        // files. For example, an expected digest "ab12…" against a computed "cd34…" returns false,
        // and initMeta will then fall back to the bundled asset.
        if (StringUtils.isEmpty(metaJsonDigest) || !digest.equals(metaJsonDigest)) {
            FileUtils.delete(metaDirectory);
            return false;
        }
        return true;
    }

    /**
     * meta 本地数据和服务端版本号对比
     *
     * @param resourceBean resourceBean
     * @param index        att
     */
    public void checkMetaVersion(ResourceBean resourceBean, int index) {
        // Same decision table as checkIconVersion, using the key "metaVersion", with
        // updateMetaFile as the download step.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("version_group_id");
        ResourceBean.ListBean bean = resourceBean.getList().get(index);

        // 第一次启动，下载安装
        if (!sharedPrefUtil.hasKeyValue()) {
            LogUtil.e(TAG + " checkMetaVersion：第一次设置meta文件信息");
            // The server version is saved before the download. Unlike the icon and theme
            // downloads, updateMetaFile's onError does not reset this key; it only calls initMeta.
            sharedPrefUtil.insertKeyValue("metaVersion", bean.getRscVersion());
            updateMetaFile(bean.getFilePath());
        } else {
            String currentMetaVersion = sharedPrefUtil.getValue("metaVersion");
            if (StringUtils.isEmpty(currentMetaVersion)) {
                LogUtil.e(TAG + " checkMetaVersion：currentMetaVersion 为空");
                // 版本号不存在，创建key，下载资源
                sharedPrefUtil.insertKeyValue("metaVersion", bean.getRscVersion());
                updateMetaFile(bean.getFilePath());
            } else {
                if (!currentMetaVersion.equals(bean.getRscVersion())) {
                    LogUtil.e(TAG + " checkMetaVersion：meta 本地版本和服务端版本不一致");
                    sharedPrefUtil.insertKeyValue("metaVersion", bean.getRscVersion());
                    updateMetaFile(bean.getFilePath());
                } else {
                    // 版本号一样，检查文件是否存在
                    String metaDirectory = Constant.META_FILE_DIRECTORY +
                            "meta" + File.separator;
                    String metaPath = metaDirectory + "meta.json";
                    File metaFile = FileUtils.getFileByPath(metaPath);

                    // The version matches but meta.json is missing, for example after a failed MD5
                    // check deleted the directory, so the pack is fetched again without changing
                    // the stored version.
                    if (!metaFile.exists()) {
                        LogUtil.e(TAG + " checkMetaVersion：meta文件不存在");
                        // 版本号没变，meta文件不存在，需要重新下载
                        updateMetaFile(bean.getFilePath());
                    } else {
                        LogUtil.e(TAG + " checkMetaVersion：meta存在");
                        // 版本号没变，文件也存在，不需要再下载，直接使用
                        Constant.accessInfo = null;
                        initMeta();
                    }
                }
            }
        }
    }

    /**
     * 皮肤文件验签
     *
     * @param baseDigest 摘要文件内容
     * @param skinName   皮肤文件目录
     */
    public void checkSkinFileMd5(String baseDigest, String skinName) {
        // skinName is a directory path. An empty digest or a missing "source" array deletes that
        // whole directory.
        if (StringUtils.isEmpty(baseDigest)) {
            FileUtils.delete(skinName);
            LogUtil.e(TAG + " checkSkinFileMd5：" + "baseDigest 为空");
            return;
        }

        JSONArray jsonStringList = JSON.parseObject(baseDigest).getJSONArray("source");
        if (jsonStringList == null) {
            FileUtils.delete(skinName);
            LogUtil.e(TAG + " checkSkinFileMd5：" + "source 为空");
            return;
        }

        // The directory is listed once before the loop, so each entry is compared against this
        // same snapshot.
        List<File> listFiles = FileUtils.listFilesInDir(skinName);
        for (int i = 0; i < jsonStringList.size(); i++) {
            com.alibaba.fastjson.JSONObject jsonMap = jsonStringList.getJSONObject(i);
            String digest = jsonMap.getString("digest");
            String url = jsonMap.getString("url");

            // Files are matched by path substring. If an entry has no "digest", equals(null) is
            // false, so every matching file is deleted. After the first failed file for an entry,
            // the loop breaks, so later files matching the same url are not checked for that
            // entry.
            for (File file : listFiles) {
                // 从文件列表中取到文件
                if (file.getPath().contains(url)) {
                    String fileMD5String = MD5Util.getFileMD5String(file);
                    if (StringUtils.isEmpty(fileMD5String) || !fileMD5String.equals(digest)) {
                        // 验签失败，删除文件
                        FileUtils.delete(file);
                        LogUtil.e(TAG + " checkSkinFileMd5：" +
                                file.getPath() + " 验签失败");
                        break;
                    }
                }
            }
        }
    }

    /**
     * 获取meta文件
     *
     * @param callback
     */
    public void getMetaJson(BaseCallback callback) {
        // Fixed query for the meta.json contents. No request type is set, so RpcUtil's default
        // method applies. The result reaches callback through doAsync rather than being returned.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("paip-pmarketingSandBox/getMetaContents/Query")
                .addParam("_locale", "zh_CN")
                .addParam("channel", "PMBS")
                .addParam("entity", "plhd")
                .addParam("filename", "meta.json")
                .addParam("type", "meta")
                .addParam("version", "1.0.0")
                .build();
        RpcUtil.getDefault().doAsync(info, callback);
    }

    /**
     * 查询资源版本
     *
     * @param resourceVersion 资源版本信息
     * @param callback
     */
    public void getVersion(String resourceVersion, BaseCallback callback) {
        // POSTs the caller's resourceVersion together with fixed platform and entity parameters.
        // The response arrives in callback.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("FPAAS-DEPLOY/AppVersionQuery/query")
                .setRequestType(HttpInfo.POST)
                .addHead("Accept-Language", "zh_CN")
                .addParam("version", "1.0.0")
                .addParam("entity", "plhd")
                .addParam("PlatId", "ANDROID")
                .addParam("ResourceVersion", resourceVersion)
                .build();
        RpcUtil.getDefault().doAsync(info, callback);
    }

    /**
     * 获取视频
     *
     * @param operationType 请求的操作类型
     * @param callback      callback
     */
    public void getVideo(String operationType, BaseCallback callback) {
        // The caller supplies the operation type; everything else is fixed, and the request is
        // sent as GET.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType(operationType)
                .setRequestType(HttpInfo.GET)
                .addHead("Accept-Language", "zh_CN")
                .addParam("version", "1.0.0")
                .addParam("entity", "plhd")
                .addParam("PlatId", "ANDROID")
                .build();
        RpcUtil.getDefault().doAsync(info, callback);
    }

    /**
     * 获取启动页广告
     *
     * @param callback callback
     */
    public void getSplashImage(BaseCallback callback) {
        // POST with fixed parameters. The result arrives in callback.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("paip-pmarketingSandBox/getAdvertisement/Query")
                .setRequestType(HttpInfo.POST)
                .addHead("Accept-Language", "zh_CN")
                .addParam("version", "1.0.0")
                .addParam("channel", "PMBS")
                .addParam("entity", "plhd")
                .addParam("PlatId", "ANDROID")
                .build();
        RpcUtil.getDefault().doAsync(info, callback);
    }

    /**
     * 获取时间戳
     *
     * @param callback callback
     */
    public void getTimestamp(final BaseCallback callback) {
        UUID.randomUUID().toString();
        // The version is passed both in the operation type's query string and as a "version"
        // parameter.
        HttpInfo info = HttpInfo.Builder()
                .setOperationType("eaas/TimestampService/query?version=1.0.0")
                .addParam("_locale", "zh_CN")
                .addParam("channel", "PMBS")
                .addParam("version", "1.0.0")
                .build();
        RpcUtil.getDefault().doAsync(info, callback);
    }

    /**
     * 将键值写入 keyinfo
     *
     * @param context
     * @param logType
     * @param log
     */
    public synchronized void saveKeyInfo(Context context, String logType, String log) throws JSONException {
        // Read-modify-write of the stored key info. synchronized stops concurrent calls on the
        // same RequestApi instance from losing each other's keys between the read and the save.
        StringBuffer keyInfoBuffer = new StringBuffer();
        AlgUtils.readKeyInfo(context, keyInfoBuffer);
        // 转 json 对象
        String keyInfoString = keyInfoBuffer.toString();
        JSONObject jsonObject;
        // Stored text must be a valid JSON object; otherwise the JSONException reaches the caller
        // and nothing is saved. An empty store starts a new object.
        if (!StringUtils.isEmpty(keyInfoString)) {
            jsonObject = new JSONObject(keyInfoString);
        } else {
            jsonObject = new JSONObject();
        }

        // 保存 log
        jsonObject.put(logType, log);
        AlgUtils.saveKeyInfo(context, jsonObject.toString());
    }

    /**
     * 设置主机名验证方法
     */
    public void setHostnameVerifyer() {
        // Replaces the process-wide default verifier. Every HttpsURLConnection opened afterwards
        // without its own verifier is judged by this check.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A null session or hostname fails the check.
                if (session == null) {
                    return false;
                }
                if (hostname == null) {
                    return false;
                }
                try {
                    // Only the first (leaf) certificate of the peer chain is examined, and it must
                    // be an X509Certificate.
                    Certificate[] certificateChain = session.getPeerCertificates();
                    if (certificateChain != null && certificateChain.length > 0 && certificateChain[0] instanceof X509Certificate) {
                        X509Certificate cert = (X509Certificate) certificateChain[0];
                        // getName() returns the subject DN in RFC 2253 form, such as
                        // "CN=a.b.c,O=Org,C=CN". The CN is taken from this subject DN, not from
                        // the issuer, despite the helper's name.
                        String dn = cert.getSubjectX500Principal().getName();

                        String domain = getValByAttributeTypeFromIssuerDN(dn, "CN=");

                        // Only the CN is compared; the hostname passes when it matches that CN as
                        // an exact name or through a one-label wildcard.
                        if (domain != null && domain.length() != 0
                                && matchesHostname(hostname, domain)) {
                            return true;
                        }
                    }
                } catch (SSLPeerUnverifiedException e) {
                    LogUtil.e(e.toString());
                }
                return false;
            }

        });
    }

    /**
     * For domain "*.b.c" the suffix is ".b.c". With "a.b.c", prefixLength is 5 − 4 = 1, the suffix
     * matches ignoring case, and "a" has no dot, so the result is true. "x.a.b.c" has prefix
     * "x.a", which contains a dot, so it fails. "b.c" gives prefixLength −1 and fails.
     */
    private static boolean matchesHostname(String hostname, String domain) {
        if (domain.startsWith("*.")) {
            String suffix = domain.substring(1);
            int prefixLength = hostname.length() - suffix.length();
            return prefixLength > 0
                    && hostname.regionMatches(true, prefixLength, suffix, 0, suffix.length())
                    && hostname.lastIndexOf('.', prefixLength - 1) < 0;
        }
        // Without a wildcard the names must be equal ignoring case.
        return hostname.equalsIgnoreCase(domain);
    }

    /**
     * Splits the DN on commas and returns the trimmed value of the first component that contains
     * attributeType. For example, "CN=a.b.c,O=Org" with "CN=" gives "a.b.c". It returns "" when no
     * component contains attributeType.
     */
    public String getValByAttributeTypeFromIssuerDN(String issuerDN,
                                                    String attributeType) {
        String[] strTmpArr = issuerDN.split(",");
        for (String str : strTmpArr) {
            if (str.contains(attributeType)) {
                String[] strArr = str.trim().split("=");
                if (strArr[1] != null) {
                    return strArr[1].trim();
                }
            }
        }
        return "";
    }

    /**
     * 初始化 meta 数据
     */
    public void initMeta() {
        // Works only while Constant.accessInfo is null. Once it is set, both blocks below are
        // skipped and the current value stays.
        String metaDirectory = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
        String metaPath = metaDirectory + "meta.json";

        String metaDigestName = "";
        String metaDigestString = "";
        String metaSignatureName = "";

        // A null listing, meaning no cached directory, skips the scan, so the signature check
        // below fails and the bundled asset is used.
        List<File> fileList = FileUtils.listFilesInDir(metaDirectory);

        if (fileList != null) {
            // fileList 不为空时表示有缓存文件，进行文件 md5 验签
            if (Constant.accessInfo == null) {
                for (File fi : fileList) {
                    if (fi.getPath().contains("cc_digest.txt")) {
                        metaDigestName = fi.getPath();
                        metaDigestString = FileIOUtils.readFile2String(fi);
                    } else if (fi.getPath().contains("cc_signature.txt")) {
                        metaSignatureName = fi.getPath();
                    }
                }
            }
        }

        if (Constant.accessInfo == null) {
            File metaFile = FileUtils.getFileByPath(metaPath);
            // The cached meta.json is used only when it exists, the signature over cc_digest.txt
            // verifies, and its MD5 matches the digest's first entry.
            if (metaFile.exists() && verifySignForDigestFile(metaDigestName, metaSignatureName)) {
                if (!StringUtils.isEmpty(metaDigestString) && checkMetaFileMd5(metaDigestString)) {
                    // 文件存在并且验签成功，使用已下载文件
                    LogUtil.e(TAG + " initMeta： meta文件验签成功");
                    Constant.accessInfo = JSON.parseObject(FileIOUtils.readFile2String(metaFile));
                } else {
                    // The MD5 check failed or the digest was empty. The cache is removed, so the
                    // next checkMetaVersion finds meta.json missing and downloads it again.
                    FileUtils.delete(metaDirectory);
                    Constant.accessInfo = JSON.parseObject(ResourceUtils.readAssets2String("meta.json"));
                }
            } else {
                // When meta.json is missing or the signature fails, the cached files are not
                // deleted here; the bundled assets/meta.json becomes accessInfo.
                LogUtil.e(TAG + " initMeta： 读取本地meta文件");
                // 文件不存在或验签失败，使用本地文件
                String metaJson = ResourceUtils.readAssets2String("meta.json");
                Constant.accessInfo = JSON.parseObject(metaJson);
            }
        }
    }

    /**
     * 初始化 icon data
     */
    public void initIconRes() {
        // Verifies and prunes the icon files already on disk. It does not load them anywhere or
        // return a result.
        LogUtil.d(TAG + " initIconRes： 读取本地icon资源");
        String iconDirectory = Constant.ICON_FILE_DIRECTORY + "icon";

        List<File> unZipFiles = FileUtils.listFilesInDir(iconDirectory);
        // Fewer than 3 files (or none) is treated as no usable icon set. The method returns
        // without deleting anything.
        if (ObjectUtils.isEmpty(unZipFiles) || unZipFiles.size() < 3) {
            LogUtil.e(TAG + " initIconRes：图标资源为空");
            return;
        }

        String iconDigestName = "";
        String iconDigestString = "";
        String iconSignatureName = "";

        for (File file : unZipFiles) {
            if (file.getPath().contains("cc_digest.txt")) {
                iconDigestName = file.getPath();
                iconDigestString = FileIOUtils.readFile2String(file);
            } else if (file.getPath().contains("cc_signature.txt")) {
                iconSignatureName = file.getPath();
            }
        }

        if (verifySignForDigestFile(iconDigestName, iconSignatureName) && !StringUtils.isEmpty(iconDigestString)) {
            LogUtil.d(TAG + " initIconRes：icon文件 公钥验证成功，开启md5验证");
            // MD5 checking gets the listing with the recursive flag, so files in subfolders are
            // hashed too. The count afterwards uses the plain top-level listing.
            checkFileMd5(iconDigestString, iconDirectory, FileUtils.listFilesInDir(iconDirectory, true));

            List<File> fs = FileUtils.listFilesInDir(iconDirectory);
            LogUtil.d(TAG + " initIconRes：最后的文件数：" + fs.size());
            // MD5 failure is only logged here. Files that passed remain, and the short count makes
            // the next checkIconVersion download again.
            if (fs.size() < 3) {
                // md5验签失败，本地 icon 文件错误
                LogUtil.e(TAG + " initIconRes：icon文件 md5验证失败");
            } else {
                LogUtil.d(TAG + " initIconRes：icon文件 md5验证成功");
            }
        } else {
            // A bad or missing signature deletes the whole icon directory.
            FileUtils.delete(iconDirectory);
            LogUtil.d(TAG + " initIconRes：icon文件公钥验证失败");
        }
    }

    /**
     * 下载 icon
     * 下载后解压、验签，验证通过后替换本地 icon 目录
     */
    public void updateIconRes(String iconUrl, final String iconFileName) {
        // The zip is saved under its server file name and extracted into "iconTemp". Only after
        // all checks pass does iconTemp become "icon", so a failed update leaves the previous icon
        // directory untouched.
        final String iconDownloadFileName = Constant.ICON_FILE_DIRECTORY + iconFileName;
        final String iconTempName = Constant.ICON_FILE_DIRECTORY + "iconTemp";
        final String iconDirectory = Constant.ICON_FILE_DIRECTORY + "icon";

        try {
            // 下载指定 url 文件
            RequestParams params = new RequestParams(iconUrl);
            // 设置保存的文件路径和文件名
            params.setSaveFilePath(iconDownloadFileName);
            // 是否根据头信息自动命名文件
            params.setAutoRename(false);
            // 是否自动断点续传
            params.setAutoResume(false);
            // The success and error callbacks below do all the remaining work; this method does
            // not wait for the download.
            x.http().get(params, new Callback.CommonCallback<File>() {

                @Override
                public void onSuccess(File file) {
                    // When nothing was saved, the icons already on disk are re-verified instead.
                    if (null == file || !file.exists()) {
                        // 没有下载下来，使用本地已有资源
                        LogUtil.e(TAG + " updateIconRes：下载失败，文件不存在");
                        initIconRes();
                        return;
                    }

                    LogUtil.d(TAG + " updateIconRes：下载完成，" + "文件路径：" + file.getPath());
                    List<File> upZipFiles;
                    // 检验压缩文件是否合法
                    if (!isZipFileValid(iconDownloadFileName)) {
                        // 不合法则删除下载文件
                        FileUtils.delete(iconDownloadFileName);
                        LogUtil.e(TAG + " updateIconRes：检验压缩文件出错");
                        initIconRes();
                    } else {
                        // 下载完成解压
                        try {
                            upZipFiles = ZipUtils.unzipFile(iconDownloadFileName, iconTempName);
                            LogUtil.d(TAG + " updateIconRes：upZipFiles文件数：" + (upZipFiles == null ? 0 : upZipFiles.size()));

                            // 解压后的文件
                            File folder = FileUtils.getFileByPath(iconTempName);
                            LogUtil.d(TAG + " updateIconRes：解压文件夹路径：" + folder.getPath());
                            // When the unzip returns null, the download and the temp folder are
                            // removed and the existing icons are re-verified.
                            if (upZipFiles == null) {
                                LogUtil.e(TAG + " updateIconRes：压缩文件为空，initIconRes");
                                FileUtils.delete(iconDownloadFileName);
                                FileUtils.delete(iconTempName);
                                initIconRes();
                                return;
                            }

                            String iconDigestName = "";
                            String iconDigestString = "";
                            String iconSignatureName = "";

                            for (File vFile : upZipFiles) {
                                if (vFile.getPath().contains("cc_digest.txt")) {
                                    iconDigestName = vFile.getPath();
                                    iconDigestString = FileIOUtils.readFile2String(vFile);
                                } else if (vFile.getPath().contains("cc_signature.txt")) {
                                    iconSignatureName = vFile.getPath();
                                }
                            }

                            // The signature over cc_digest.txt must verify and the digest must be
                            // non-empty before any per-file MD5 comparison.
                            if (verifySignForDigestFile(iconDigestName, iconSignatureName) && !StringUtils.isEmpty(iconDigestString)) {
                                LogUtil.d(TAG + " updateIconRes：icon文件 公钥验证成功，开启md5验证");
                                // checkFileMd5 may delete single files or all of iconTemp, so
                                // success is judged by the count below.
                                checkFileMd5(iconDigestString, iconTempName, upZipFiles);

                                List<File> fs = FileUtils.listFilesInDir(folder);
                                LogUtil.d(TAG + " updateIconRes：最后的文件数：" + fs.size());
                                // Fewer than 3 remaining files means the update failed. Everything
                                // downloaded is discarded and the current icons are re-verified.
                                if (fs.size() < 3) {
                                    // md5验签失败，本地icon文件错误
                                    FileUtils.delete(iconDownloadFileName);
                                    FileUtils.delete(iconTempName);
                                    initIconRes();
                                    LogUtil.e(TAG + " updateIconRes：icon文件 md5验证失败");
                                } else {
                                    LogUtil.d(TAG + " updateIconRes：icon文件 md5验证成功");
                                    // 删除原有 icon 目录，用解压目录替换
                                    if (FileUtils.isDir(FileUtils.getFileByPath(iconDirectory))) {
                                        FileUtils.delete(iconDirectory);
                                    }
                                    FileUtils.rename(folder, "icon");
                                    FileUtils.delete(iconDownloadFileName);
                                }
                            } else {
                                FileUtils.delete(iconDownloadFileName);
                                FileUtils.delete(iconTempName);
                                LogUtil.e(TAG + " updateIconRes：icon文件公钥验证失败");
                                initIconRes();
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG + " updateIconRes：" + e.getMessage());
                            FileUtils.delete(iconDownloadFileName);
                            FileUtils.delete(iconTempName);
                            initIconRes();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The stored version is cleared so that the next check downloads again.
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("version_group_id");
                    sharedPrefUtil.insertKeyValue("iconVersion", "");
                    // After clearing the stored version, the icons already on disk are still
                    // re-verified.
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
     * 下载 meta 文件
     *
     * @param metaUrl
     */
    public void updateMetaFile(String metaUrl) {
        // A cached meta.json means the whole meta directory is cleared before the new package
        // arrives. Constant.accessInfo keeps its current value until a verified replacement is
        // parsed.
        final String metaDirectory = Constant.META_FILE_DIRECTORY + "meta" + File.separator;
        File dir = FileUtils.getFileByPath(metaDirectory + "meta.json");
        if (dir.exists()) {
            //清空文件夹
            FileUtils.delete(metaDirectory);
        }

        try {
            // The zip is saved next to the meta directory as meta.zip and extracted into meta/,
            // the path checkMetaFileMd5 and initMeta read.
            final String metaFilePath = Constant.META_FILE_DIRECTORY + "meta.zip";
            // 下载指定 url 文件
            RequestParams params = new RequestParams(metaUrl);
            // 设置保存的文件路径和文件名
            params.setSaveFilePath(metaFilePath);
            // 是否根据头信息自动命名文件
            params.setAutoRename(false);
            // 是否自动断点续传
            params.setAutoResume(false);
            x.http().get(params, new Callback.CommonCallback<File>() {

                @Override
                public void onSuccess(final File file) {

                    // 下载完成解压
                    List<File> upZipFiles;
                    try {
                        // 检验压缩文件是否合法
                        if (!isZipFileValid(metaFilePath)) {
                            return;
                        }
                        upZipFiles = ZipUtils.unzipFile(metaFilePath, metaDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                        upZipFiles = null;
                    }

                    // When extraction fails or returns nothing, initMeta runs; it reloads only
                    // when Constant.accessInfo is null, from the cache or from the asset.
                    if (upZipFiles == null) {
                        LogUtil.e(TAG + " updateMetaFile：压缩文件为空，initMeta");
                        initMeta();
                        return;
                    }

                    String metaJsonString = "";
                    String metaDigestName = "";
                    String metaDigestString = "";
                    String metaSignatureName = "";

                    // 遍历读取数据
                    for (File vFile : upZipFiles) {
                        if (vFile.getPath().contains("cc_digest.txt")) {
                            metaDigestName = vFile.getPath();
                            metaDigestString = FileIOUtils.readFile2String(vFile);
                        } else if (vFile.getPath().contains("cc_signature.txt")) {
                            metaSignatureName = vFile.getPath();
                        } else if (vFile.getPath().contains("meta.json")) {
                            metaJsonString = FileIOUtils.readFile2String(vFile);
                        }
                    }

                    // 签名及 md5 验签
                    if (verifySignForDigestFile(metaDigestName, metaSignatureName) && !StringUtils.isEmpty(metaJsonString)) {
                        // checkMetaFileMd5 hashes meta/meta.json from disk, the file just
                        // extracted, against the first digest entry.
                        if (!StringUtils.isEmpty(metaDigestString) && checkMetaFileMd5(metaDigestString)) {
                            // 文件存在并且验签成功，使用已下载文件
                            Constant.accessInfo = JSON.parseObject(metaJsonString);
                            LogUtil.e(TAG + " updateMetaFile：meta文件验签成功");
                        } else {
                            // On failure the extracted files are deleted before initMeta. With the
                            // cache gone, initMeta falls back to the asset, but only if
                            // Constant.accessInfo is null at that point.
                            FileUtils.delete(metaDirectory);
                            LogUtil.e(TAG + " updateMetaFile：meta文件验签失败");
                            initMeta();
                        }
                    }
                    LogUtil.e(TAG + " updateMetaFile：updateMetaFile meta.zip路径： " +
                            file.getPath());
                    // The downloaded zip is deleted after processing; the boolean result of delete
                    // is written to the log.
                    LogUtil.e(TAG + " updateMetaFile：updateMetaFile finish meta file delete "
                            + file.delete());

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed download falls back to initMeta. The stored "metaVersion" stays as
                    // saved by checkMetaVersion.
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
     * 下载终端主题包并解压缩
     *
     * @param bean
     * @param index
     */
    public void updateAndroidTheme(ResourceBean bean, int index) {
        try {
            // index must be valid in bean.getList(); an out-of-range index is caught by the outer
            // catch and only logged.
            ResourceBean.ListBean listBean = bean.getList().get(index);
            String themeRscId = listBean.getRscId();
            // Same key checkAndroidTheme saves, so onError below can undo the version recorded
            // before the download.
            final String themeVersionKey = themeRscId + "version";

            // 下载指定 url 文件
            final String saveFilePath = Constant.THEME_FILE_DIRECTORY + listBean.getFileName();
            LogUtil.e(TAG + " updateAndroidTheme： saveFilePath 为 " + saveFilePath);

            RequestParams params = new RequestParams(listBean.getFilePath());
            // 设置保存的文件路径和文件名
            params.setSaveFilePath(saveFilePath);
            // 是否根据头信息自动命名文件
            params.setAutoRename(false);
            // 是否自动断点续传
            params.setAutoResume(false);
            x.http().get(params, new Callback.CommonCallback<File>() {

                @Override
                public void onSuccess(final File file) {
                    // Extracts into THEME_FILE_DIRECTORY + rscId, the directory checkAndroidTheme
                    // tests for existence.
                    final String unZipPath = Constant.THEME_FILE_DIRECTORY + themeRscId;

                    LogUtil.e(TAG + " updateAndroidTheme：解压后文件路径： " + unZipPath);

                    // 下载完成解压
                    List<File> unZipFiles;
                    try {
                        // A rejected archive ends the callback without cleanup; the stored version
                        // stays as saved.
                        if (!isZipFileValid(saveFilePath)) {
                            return;
                        }
                        unZipFiles = ZipUtils.unzipFile(saveFilePath, unZipPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        unZipFiles = null;
                    }

                    if (null == unZipFiles) {
                        return;
                    }

                    String themeDigestName = "";
                    String themeDigestString = "";
                    String themeSignatureName = "";

                    for (File vFile : unZipFiles) {
                        if (vFile.getPath().contains("cc_digest.txt")) {
                            themeDigestName = vFile.getPath();
                            themeDigestString = FileIOUtils.readFile2String(vFile);
                        } else if (vFile.getPath().contains("cc_signature.txt")) {
                            themeSignatureName = vFile.getPath();
                        }
                    }

                    // A valid signature leads to per-file MD5 pruning. Otherwise the extracted
                    // directory is deleted, and because the version stays recorded, the next
                    // checkAndroidTheme with the same version finds it missing and downloads
                    // again.
                    if (verifySignForDigestFile(themeDigestName, themeSignatureName) && !StringUtils.isEmpty(themeDigestString)) {
                        checkFileMd5(themeDigestString, unZipPath, unZipFiles);
                    } else {
                        FileUtils.delete(unZipPath);
                    }

                    LogUtil.e(TAG + " updateAndroidTheme：下载后文件路径 " + file.getPath());
                    // The zip is removed once extraction and checks finish; the delete result is
                    // logged.
                    LogUtil.e(TAG + " updateAndroidTheme：删除下载后的压缩文件 " + file.delete());

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Clearing the key makes the next checkAndroidTheme take the first-run branch
                    // and download again.
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("version_group_id");
                    sharedPrefUtil.insertKeyValue(themeVersionKey, "");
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
     * 压缩包有效性验证
     *
     * @param fileName
     * @return
     */
    public boolean isZipFileValid(String fileName) {
        // Returns true only when the file opens as a zip and no entry name contains "../".
        // "a/b.png" passes, while "../x.png" returns false at once. A missing or corrupt file
        // raises IOException, which returns false.
        boolean result = true;
        try {
            // 压缩文件输入流
            ZipFile zipFile = new ZipFile(fileName);

            // 枚举zip文件中的所有节点
            Enumeration entries = zipFile.entries();
            // 遍历每一个节点，检查是否含有上级目录路径
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().contains("../")) {
                    return false;
                }
            }
            zipFile.close();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 活动主题文件校验
     *
     * @param themeDirectory 主题目录
     */
    public List<File> verifyActivityThemeFile(String themeDirectory) {
        // Returns null when the directory does not exist. Otherwise it returns the listing that
        // remains after the signature and MD5 checks.
        File folder = FileUtils.getFileByPath(themeDirectory);
        if (null == folder || !folder.exists()) {
            LogUtil.e(TAG + " verifyActivityThemeFile：" + "file 路径文件不存在");
            return null;
        }

        List<File> themeFiles = FileUtils.listFilesInDir(folder);

        String themeDigestName = "";
        String themeDigestString = "";
        String themeSignatureName = "";

        // The digest and signature are looked for among the top-level files of the directory.
        for (File vFile : themeFiles) {
            if (vFile.getPath().contains("cc_digest.txt")) {
                themeDigestName = vFile.getPath();
                themeDigestString = FileIOUtils.readFile2String(vFile);
            } else if (vFile.getPath().contains("cc_signature.txt")) {
                themeSignatureName = vFile.getPath();
            }
        }

        if (verifySignForDigestFile(themeDigestName, themeSignatureName) && !StringUtils.isEmpty(themeDigestString)) {
            LogUtil.e(TAG + " verifyActivityThemeFile：" + "公钥验证成功，开启md5摘要验证");
            checkFileMd5(themeDigestString, themeDirectory, themeFiles);
        } else {
            LogUtil.e(TAG + " verifyActivityThemeFile：" + "公钥验证失败，开启删除文件");
            FileUtils.delete(folder);
        }

        return FileUtils.listFilesInDir(themeDirectory);
    }

    /**
     * 读取文件内容，读取签名或摘要文件
     *
     * @param digestFileString   摘要文件路径
     * @param signFileString     签名文件路径
     * @return 验签成功返回 true；
     */
    public boolean verifySignForDigestFile(String digestFileString, String signFileString) {
        // Both files are read as UTF-8 text. When either cannot be read, the method returns false
        // without calling RSASignature.
        String digestString = FileIOUtils.readFile2String(digestFileString, "utf-8");
        String signString = FileIOUtils.readFile2String(signFileString, "utf-8");

        // RSA 验签
        if (digestString != null && signString != null) {
            // Verifies the signature over the digest text with Constant.signPubKeyDERTEST. Callers
            // run the MD5 checks only after this returns true, so the per-file digests they
            // compare against are the ones the signature covers.
            return RSASignature.doCheck(digestString, signString, Constant.signPubKeyDERTEST);
        } else {
            return false;
        }
    }

    /**
     * 终端皮肤校验
     *
     * @param skinDirectory 皮肤目录
     * @param fileName      皮肤资源文件名
     */
    public List<File> verifySkinFile(String skinDirectory, String fileName) {
        // Returns null when skinDirectory does not exist.
        File folder = FileUtils.getFileByPath(skinDirectory);
        if (null == folder || !folder.exists()) {
            LogUtil.e(TAG + " verifySkinFile："  + "file 路径文件不存在");
            return null;
        }

        List<File> unZipFiles = FileUtils.listFilesInDir(folder);

        String themeDigestName = "";
        String themeDigestString = "";
        String themeSignatureName = "";

        for (File vFile : unZipFiles) {
            if (vFile.getPath().contains("cc_digest.txt")) {
                themeDigestName = vFile.getPath();
                themeDigestString = FileIOUtils.readFile2String(vFile);
            } else if (vFile.getPath().contains("cc_signature.txt")) {
                themeSignatureName = vFile.getPath();
            }
        }

        // The digest and signature come from skinDirectory itself, but the MD5 check, the deletion
        // and the returned listing apply to its subdirectory fileName.
        String skinDirectoryName = skinDirectory + File.separator + fileName;
        LogUtil.e(TAG + " verifySkinFile：皮肤资源路径：" + skinDirectoryName);
        // 签名及 md5 验签
        if (verifySignForDigestFile(themeDigestName, themeSignatureName) && !StringUtils.isEmpty(themeDigestString)) {
            LogUtil.e(TAG + " verifySkinFile：" + "公钥验证成功，开启md5摘要验证");
            checkSkinFileMd5(themeDigestString, skinDirectoryName);
        } else {
            LogUtil.e(TAG + " verifySkinFile：" + "公钥验证失败，开启删除文件");
            // A signature failure removes only the fileName subdirectory, not skinDirectory.
            FileUtils.delete(skinDirectoryName);
        }

        return FileUtils.listFilesInDir(skinDirectoryName);
    }

    /**
     * 安装应用
     *
     * @param context
     * @param file
     */
    public void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);

        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type is set so the package installer handles the intent.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 应用更新
     *
     * @param context
     * @param downloadUrl
     */
    public void updateApk(final Context context, String downloadUrl) {
        // The dialog is opened before the download starts and is closed in onSuccess or onError.
        ProgressDialogUtils.showProgressDialog(context, "更新中");

        try {
            // The APK is saved as Download/<package name>.apk on external storage; with
            // auto-rename off, a later update writes to the same path.
            String savePath = Environment.getExternalStorageDirectory().toString() + "/Download/" + context.getPackageName() + ".apk";
            // 下载指定 url 文件
            RequestParams params = new RequestParams(downloadUrl);
            // 设置保存的文件路径
            params.setSaveFilePath(savePath);
            // 是否根据头信息自动命名文件
            params.setAutoRename(false);
            // 是否自动断点续传
            params.setAutoResume(false);
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(File file) {
                    // The final 100% is set explicitly, since onLoading may not report the last
                    // chunk before success.
                    ProgressDialogUtils.setMessage("更新中 " + 100 + "%");
                    ProgressDialogUtils.dismissProgressDialog();
                    // 安装应用
                    installApk(context, file);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ProgressDialogUtils.dismissProgressDialog();
                    // Any download failure closes the dialog and shows the same network message,
                    // whatever the cause.
                    AlertDialogUtil.showInfoDialog(context, "网络连接失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {
                    ProgressDialogUtils.setMessage("更新中 " + 0 + "%");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    //current 进度值
                    //total 完成值
                    int curProgress = (int) (current * 100 / total);
                    ProgressDialogUtils.setMessage("更新中 " + curProgress + "%");
                    LogUtil.e(TAG + " updateApk：" + "current:" + current + "  total" + total + "  curProgress:" + curProgress);
                }

            });
        } catch (Exception e) {
            LogUtil.d(TAG + " updateApk：updateApk的异常：" + e.getMessage());

        }
    }


}
