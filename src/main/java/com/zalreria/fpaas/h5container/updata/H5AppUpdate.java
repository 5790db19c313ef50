/*
 * Keeps a device's offline H5 app packages in step with a server version list and with packages
 * bundled in assets. CheckAppVersion stores the context and listener in static fields and sends
 * either a full query or a single-app query. The full path stores the answer in
 * Constant.h5AppUpdateInfo and walks its list one entry at a time: checkH5Pkg downloads a package
 * when its version saved in SharedPrefUtil differs or its folder is missing, and each finished
 * step calls loadUpdataH5App to move on. Downloaded zips pass verifyfile, are unpacked to
 * <files>/app/<resourceId> and have their version recorded. loadH5AppOffline unpacks the bundled
 * zips, and the lookup methods answer from the two lists.
 */
package com.zalreria.fpaas.h5container.updata;

import android.content.Context;

import com.zalreria.fpaas.common.utils.FileUtil;
import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.common.utils.ZipFileUtil;
import com.dalnovex.ehome.util.FileTool;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.entity.OfllinPkgUpdateInfo;
import com.zalreria.fpaas.h5container.verify.VerifyDataStream;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.bean.DownloadFileInfo;
import com.zalreria.fpaas.rpc.callback.Callback;
import com.zalreria.fpaas.rpc.callback.ProgressCallback;
import com.zalreria.fpaas.security.Signature;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class H5AppUpdate {

    private static String TAG = "H5AppUpdate";
    private static Context mContext;
    /**
     * Position in Constant.h5AppUpdateInfo's list of the next package loadUpdataH5App will check.
     * It is reset to 0 by CheckAppVersion and advanced in checkH5Pkg before each package is
     * handled.
     */
    private static int resourceUpdateIndex = 0;
    /**
     * Path of <files>/fpaasdownloadapp, where package zips are downloaded before they are
     * unpacked.
     */
    private static String downFileDir;
    /**
     * Listener of the most recent CheckAppVersion call. Each new call replaces it, and the
     * full-list callbacks compare it with their captured copy to drop answers that are no longer
     * current.
     */
    private static onLoadDataListen mloadDataListen;
    // the answer for the one package that CheckAppVersion(appId) fetches, until it is here or refused
    private static OfllinPkgUpdateInfo aloneUpdateInfo;

    /**
     * 获取服务器h5资源版本信息
     */
    public static void CheckAppVersion(Context context, String webAppId, onLoadDataListen loadDataListen) {
        // Resetting the index here makes the full walk start at the first list entry; the
        // single-app path also passes through checkH5Pkg, which moves it to 1.
        resourceUpdateIndex = 0;
        mContext = context;
        // Base for <files>/app/<resourceId> and <files>/inlayapp. It must be set before checkH5Pkg
        // or checkH5ResNeedUpd build those paths.
        Constant.rscCacheDir = mContext.getFilesDir().getPath();
        mloadDataListen = loadDataListen;

        File outFile = new File(mContext.getFilesDir().getPath() + "/fpaasdownloadapp/");
        if (!outFile.exists()) {
            // mkdir creates only this one level, which is enough because getFilesDir already
            // exists.
            outFile.mkdir();
        }
        downFileDir = outFile.getPath();

        // An empty id asks for the whole list; a non-empty id asks for that one resource.
        if (StringUtil.isEmpty(webAppId)) {
            H5AppUpdata();
        } else {
            H5AppUpdata(webAppId);
        }

    }

    private static void H5AppUpdata() {

        // a check for one app (MPNebula.startApp) started before this answer takes over the listener, and answers it alone
        final onLoadDataListen listen = mloadDataListen;
        HttpInfo info = HttpInfo.Builder()//创建请求信息
                .setOperationType(Constant.HTTP_H5APP_VERSION)
                .setRequestType(HttpInfo.POST)
                .setDelayExec(0, TimeUnit.SECONDS)
                .build();
        RpcUtil.getDefault("H5VersionQuery")
                .doAsync(info, new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failed answer reports onError only to the listener that started this
                        // request.
                        if (mloadDataListen != null && mloadDataListen == listen) {
                            mloadDataListen.onError();
                        }
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {

                        LogUtil.w(TAG + info.getRetDetail());

                        // The debug export runs before the check on the listener, so even an
                        // answer that is no longer current is copied when H5IssueDownload is
                        // enabled.
                        H5IssueDownload.saveIssueResource(info);
                        if (mloadDataListen != listen) {
                            return;
                        }

                        checkH5AppVersionUpdate(info.getRetDetail(OfllinPkgUpdateInfo.class));

                    }
                });
    }

    private static void H5AppUpdata(String webAppId) {

        JSONObject jsonMap = new JSONObject();
        jsonMap.put("resourceId", webAppId);

        HttpInfo httpInfo = HttpInfo.Builder()
                .addParamJson(jsonMap.toJSONString())
                .setOperationType(Constant.HTTP_H5APP_VERSION)//设置请求方法
                .setRequestType(HttpInfo.POST)//设置请求方式
                .setDelayExec(0, TimeUnit.SECONDS)
                .build();//创建请求HttpInfo

        RpcUtil.getDefault("H5VersionQuery" + webAppId).doAsync(httpInfo, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // No listener is captured on this path, so a failure or success goes to whichever
                // listener is current when it arrives.
                if (mloadDataListen != null) {
                    mloadDataListen.onError();
                }
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {

                LogUtil.w(TAG + info.getRetDetail());


                checkAloneH5AppVersionUpdate(info.getRetDetail(OfllinPkgUpdateInfo.class));

            }
        });


    }

    private static void checkAloneH5AppVersionUpdate(OfllinPkgUpdateInfo appUpdateInfo) {
        // A code other than "000000", a null list or an empty list each end in onError, without
        // setting aloneUpdateInfo or starting a download.
        if (!appUpdateInfo.get_Return().equals("000000")) {
            if (mloadDataListen != null) {
                mloadDataListen.onError();
            }
            return;
        }

        if (appUpdateInfo.getList() == null) {
            if (mloadDataListen != null) {
                mloadDataListen.onError();
            }
            return;
        } else if (appUpdateInfo.getList().size() == 0) {
            if (mloadDataListen != null) {
                mloadDataListen.onError();
            }
            return;
        }

        // Only this package is checked; it is listed (and onSuccess called) once it is here, see
        // loadUpdataH5App.
        aloneUpdateInfo = appUpdateInfo;
        // Only the first list entry is used, even if the server returns more.
        checkH5Pkg(appUpdateInfo.getList().get(0));
    }

    private static void aloneH5AppDone(OfllinPkgUpdateInfo appUpdateInfo) {
        // Runs once checkH5Pkg's step for this one package has ended, whether the package was
        // downloaded, failed, was already current, or was refused by isInsideDir.
        OfllinPkgUpdateInfo.ListBean listBean = appUpdateInfo.getList().get(0);
        // Rechecking the stored version and folder tells whether the package is really in place. A
        // failed or rejected download leaves the stored version unequal or the folder missing, so
        // this returns true and onError is reported.
        if (checkH5ResNeedUpd(listBean)) {//没有下载成功或验签失败
            if (mloadDataListen != null) {
                mloadDataListen.onError();
            }
            return;
        }
        // With no full list yet, the single-app answer becomes the list; otherwise its entry is
        // merged in.
        if (Constant.h5AppUpdateInfo == null || Constant.h5AppUpdateInfo.getList() == null) {
            Constant.h5AppUpdateInfo = appUpdateInfo;
        } else {
            List<OfllinPkgUpdateInfo.ListBean> newResourceList = Constant.h5AppUpdateInfo.getList();
            // Dropping every entry with the same resourceId before adding keeps one entry for this
            // id. For example, [A 1.0, B 2.0] plus B 2.1 becomes [A 1.0, B 2.1].
            newResourceList.removeIf(bean -> bean.getResourceId().equals(listBean.getResourceId()));
            if (newResourceList.add(listBean)) {
                Constant.h5AppUpdateInfo.setList(newResourceList);
            }
        }
        // Both callbacks fire together here, unlike the full walk, where onSuccess comes before
        // any download.
        if (mloadDataListen != null) {
            mloadDataListen.onSuccess();
            mloadDataListen.onH5DownLoadFinish();
        }
    }

    private static void checkH5AppVersionUpdate(OfllinPkgUpdateInfo appUpdateInfo) {
        // The answer is stored before its return code is checked, so an error answer also replaces
        // the list that appIsExits and getVersion read.
        Constant.h5AppUpdateInfo = appUpdateInfo;
        if (!appUpdateInfo.get_Return().equals("000000")) {
            if (mloadDataListen != null) {
                mloadDataListen.onError();
            }
            return;
        }


        if (mloadDataListen != null) {
            // onSuccess means the version list was accepted. Packages are still to be fetched, and
            // onH5DownLoadFinish marks the end of that walk.
            mloadDataListen.onSuccess();
        }

        // With a null or empty list no walk begins, so onH5DownLoadFinish is not called for this
        // check.
        if (Constant.h5AppUpdateInfo.getList() != null && Constant.h5AppUpdateInfo.getList().size() != 0) {
            if (Constant.h5AppUpdateInfo.getList().size() != 0) {
                checkH5Pkg(Constant.h5AppUpdateInfo.getList().get(resourceUpdateIndex));
            }
        }

    }

    /**
     * Answers from the downloaded list when it has entries. The bundled list is consulted only
     * when the downloaded one is null or empty, so a non-empty downloaded list that lacks the id
     * gives false even if the app is bundled.
     */
    public static boolean appIsExits(String webAppId) {
        if (Constant.h5AppUpdateInfo == null) {
            return inlayAppIsExits(webAppId);
        } else if (Constant.h5AppUpdateInfo.getList() == null) {
            return inlayAppIsExits(webAppId);
        } else if (Constant.h5AppUpdateInfo.getList().size() == 0) {
            return inlayAppIsExits(webAppId);
        }

        for (int index = 0; index < Constant.h5AppUpdateInfo.getList().size(); index++) {
            if (Constant.h5AppUpdateInfo.getList().get(index).getResourceId().equals(webAppId)) {
                return true;
            }
        }

        return false;
    }

    public static boolean inlayAppIsExits(String webAppId) {
        if (Constant.inlayAppUpdateInfo == null) {
            return false;
        } else if (Constant.inlayAppUpdateInfo.getList() == null) {
            return false;
        } else if (Constant.inlayAppUpdateInfo.getList().size() == 0) {
            return false;
        }

        for (int index = 0; index < Constant.inlayAppUpdateInfo.getList().size(); index++) {
            if (Constant.inlayAppUpdateInfo.getList().get(index).getResourceId().equals(webAppId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * When several entries share the id, the loop keeps going and the last one's version is
     * returned. No match, or no list, gives an empty string.
     */
    public static String getVersion(String webAppId) {
        if (Constant.h5AppUpdateInfo == null) {
            return "";
        } else if (Constant.h5AppUpdateInfo.getList() == null) {
            return "";
        } else if (Constant.h5AppUpdateInfo.getList().size() == 0) {
            return "";
        }

        String version = "";
        for (int index = 0; index < Constant.h5AppUpdateInfo.getList().size(); index++) {
            if (Constant.h5AppUpdateInfo.getList().get(index).getResourceId().equals(webAppId)) {
                version = Constant.h5AppUpdateInfo.getList().get(index).getResourceVersion();
            }
        }

        return version;
    }

    /**
     * Same lookup as getVersion, run over the bundled list that loadH5AppOffline sets.
     */
    public static String getInlayVersion(String webAppId) {
        if (Constant.inlayAppUpdateInfo == null) {
            return "";
        } else if (Constant.inlayAppUpdateInfo.getList() == null) {
            return "";
        } else if (Constant.inlayAppUpdateInfo.getList().size() == 0) {
            return "";
        }

        String version = "";
        for (int index = 0; index < Constant.inlayAppUpdateInfo.getList().size(); index++) {
            if (Constant.inlayAppUpdateInfo.getList().get(index).getResourceId().equals(webAppId)) {
                version = Constant.inlayAppUpdateInfo.getList().get(index).getResourceVersion();
            }
        }


        return version;
    }

    /**
     * Handles one list entry. It ends either by starting a download whose callback continues the
     * walk, or by calling loadUpdataH5App directly. A null entry returns without continuing, so
     * the walk stops there.
     */
    private static void checkH5Pkg(OfllinPkgUpdateInfo.ListBean listBean) {

        if (listBean == null) {
            return;
        }

        // The index is advanced before any branch so the next loadUpdataH5App call picks the
        // following entry. With three entries, checking entry 0 sets it to 1, and after entry 2 it
        // is 3, which ends the walk.
        resourceUpdateIndex++;
        String resourceId = listBean.getResourceId();
        // Both the unpack folder and the zip name must stay inside their base directory. An id
        // such as "../x" resolves outside <files>/app, so that entry is skipped and the walk moves
        // on.
        if (!isInsideDir(Constant.rscCacheDir + "/app", resourceId)
                || !isInsideDir(downFileDir, resourceId + ".zip")) {
            loadUpdataH5App();
            return;
        }
        if (checkH5ResNeedUpd(listBean)) {
            updateH5Pkg(listBean);
        } else {
            loadUpdataH5App();
        }
    }

    /**
     * 版本比较
     */
    public static int compareVersions(String version1, String version2) {
        //检查版本1
        if (version1.length() > 0 && version2.length() == 0) {
            // An empty second version ranks a non-empty first one higher. Together with the empty
            // cases below, a version whose leading segments are equal but which has fewer of them
            // counts as lower: "1.0" against "1" reduces to "0" against "" and returns 1.
            return 1;
        }
        if (version1.length() == 0 && version2.length() == 0) {
            return 0;
        } else if (version1.length() == 0 && version2.length() < 0) {
            return 1;
        } else if (version1.length() == 0 && version2.length() > 0) {
            return -1;
        }

        //分割字符获取主节点
        Integer num1;
        // Only the text before the first dot is parsed, and the rest is compared by the recursion
        // below. For "1.2.10" against "1.2.9": 1 equals 1, then 2 equals 2, then 10 against 9
        // returns 1. A segment that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        int index1 = version1.indexOf('.');
        if (index1 > 0) {
            num1 = Integer.valueOf(version1.substring(0, index1));
        } else {
            num1 = Integer.valueOf(version1);
        }

        //分割字符获取主节点
        Integer num2;
        int index2 = version2.indexOf('.');
        if (index2 > 0) {
            num2 = Integer.valueOf(version2.substring(0, index2));
        } else {
            num2 = Integer.valueOf(version2);
        }

        if (!num1.equals(num2)) {
            return num1.compareTo(num2);
        } else {
            String childsVersion1 = "";
            if (index1 > 0) {
                childsVersion1 = version1.substring(index1 + 1, version1.length());
            }

            String childsVersion2 = "";
            if (index2 > 0) {
                childsVersion2 = version2.substring(index2 + 1, version2.length());
            }
            return compareVersions(childsVersion1, childsVersion2);
        }
    }

    /**
     * Resolves both paths canonically, which removes .. parts, then requires the target to lie
     * strictly under the base. The added separator stops a sibling such as /files/app2 from
     * matching the base /files/app. A null base, an empty name or a resolution failure gives
     * false.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        if (baseDir == null || StringUtil.isEmpty(name)) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. A failed delete is
     * ignored, so parts of the tree may remain.
     */
    private static void deleteDirectory(File rootDir) {
        if (rootDir.isFile()) {
            rootDir.delete();
        } else if (rootDir.isDirectory()) {
            File[] fs = rootDir.listFiles();
            if (fs == null || fs.length == 0) {
                rootDir.delete();
                return;
            }
            for (int i = 0; i < fs.length; i++) {
                deleteDirectory(fs[i]);
            }
            rootDir.delete();
        }
    }

    /**
     * 检查资源文件是否需要更新
     */
    public static boolean checkH5ResNeedUpd(OfllinPkgUpdateInfo.ListBean listBean) {
        // A null entry counts as needing an update.
        if (listBean == null) {
            return true;
        }
        SharedPrefUtil sp = new SharedPrefUtil(Constant.H5APP_UPDATE_GROUDID);
        String resourceId = listBean.getResourceId();
        // The stored value is the version that insertH5resourceId recorded after the last
        // successful unpack.
        String currVersion = sp.getValue(resourceId);
        String version = listBean.getResourceVersion();
        if (StringUtil.isEmpty(currVersion)) {//当前版本为空，则下载资源
            return true;
        }

        LogUtil.w("version:" + version + "/currVersion:" + currVersion);
        // An equal version still needs a download if the unpacked folder has gone. Any other
        // version, higher or lower, also triggers one, because versions are compared only for
        // equality.
        if (version.equals(currVersion)) {//本地没有缓存导致的下载
            if (new File(Constant.rscCacheDir + "/app/" + listBean.getResourceId()).exists()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 下载h5app包
     */
    private static void updateH5Pkg(OfllinPkgUpdateInfo.ListBean listBean) {
        String rsrcId = listBean.getResourceId();
        // This callback continues the walk: every path through it ends in loadUpdataH5App, either
        // directly or through downH5AppSuccess.
        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void onResponseMain(String filepath, HttpInfo info) {
                // Net code 1 is taken as a finished download. The saved path joins the directory,
                // which ends with the separator passed below, and the file name.
                if (info.getNetCode() == 1) {
                    DownloadFileInfo fileInfo = info.getDownloadFiles().get(0);
                    String zipFilePath = fileInfo.getSaveFileDir() + fileInfo.getSaveFileName();
                    File file = new File(zipFilePath);
                    if (!file.exists()) {
                        loadUpdataH5App();
                    } else {
                        downH5AppSuccess(listBean, file);
                    }
                } else {
                    loadUpdataH5App();
                }
                LogUtil.e("filepath_" + filepath + "下载结果：" + info.getRetDetail());
            }

            @Override
            public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
            }
        };

        HttpInfo info = HttpInfo.Builder().addDownloadFile(listBean.getDownloadUrl(),
                downFileDir + File.separator, listBean.getResourceId() + ".zip", callback).build();
        // The read timeout is set to 120 for this download, and the client is built under the
        // resource id.
        RpcUtil.Builder().setReadTimeout(120).build(rsrcId).doDownloadFileAsync(info);
    }

    private static void downH5AppSuccess(OfllinPkgUpdateInfo.ListBean listBean, File zipFile) {

        //校验文件
        if (!verifyfile(listBean, zipFile)) {
            // A zip that fails verification is deleted, and the old unpacked folder and recorded
            // version stay as they were.
            zipFile.delete();
            loadUpdataH5App();
            return;
        }

        // The old folder is removed before unpacking so files dropped from the new package do not
        // linger.
        clearResourceFile(Constant.rscCacheDir + "/app/" + listBean.getResourceId());

        String destDir = Constant.rscCacheDir + "/app/" + listBean.getResourceId();
        ZipFileUtil.unzipResourceDir(destDir, zipFile);

        // Recording the version after unpacking means checkH5ResNeedUpd sees the new version only
        // once the files are in place.
        insertH5resourceId(listBean);

        zipFile.delete();

        loadUpdataH5App();
    }

    /**
     * Same unpack-and-record steps as downH5AppSuccess, but without verifyfile. It does nothing
     * while no version list has been stored.
     */
    private static void inlayH5AppSuccess(OfllinPkgUpdateInfo.ListBean listBean, File zipFile) {
        if (Constant.h5AppUpdateInfo == null) {
            return;
        }

        clearResourceFile(Constant.rscCacheDir + "/app/" + listBean.getResourceId());

        String destDir = Constant.rscCacheDir + "/app/" + listBean.getResourceId();
        ZipFileUtil.unzipResourceDir(destDir, zipFile);

        insertH5resourceId(listBean);

        zipFile.delete();

        loadUpdataH5App();
    }


    private static boolean verifyfile(OfllinPkgUpdateInfo.ListBean listBean, File zipFile) {
        // With verification off every zip passes. With it on, an empty key, a false result, or any
        // exception while reading or checking the file rejects the zip.
        if (!VerifyDataStream.getInstance().verify) {
            return true;
        }
        if (StringUtil.isEmpty(VerifyDataStream.getInstance().key)) {//如果验签参数为空
            return false;
        }

        boolean verifyData = false;
        try {
            verifyData = Signature.getInstance().getVerifyData(VerifyDataStream.getInstance().algorithm,
                    listBean.getSignature(),
                    FileUtil.readFile(zipFile),
                    VerifyDataStream.getInstance().key);
        } catch (Exception e) {
        }
        if (verifyData) {
            return true;
        } else {
            return false;
        }

    }

    private static void insertH5resourceId(OfllinPkgUpdateInfo.ListBean listBean) {
        SharedPrefUtil sp = new SharedPrefUtil(Constant.H5APP_UPDATE_GROUDID);
        String resourceId = listBean.getResourceId();
        String version = listBean.getResourceVersion();
        sp.insertKeyValue(resourceId, version);
    }


    private static void clearResourceFile(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return;
        }
        deleteDirectory(file);
    }


    private static String getSuccessData() {
        // Reads the value under key "data" in the same preferences group that holds the
        // per-resource versions.
        SharedPrefUtil sp = new SharedPrefUtil(Constant.H5APP_UPDATE_GROUDID);
        return sp.getValue("data");
    }

    /**
     * 继续检查下一个资源，全部处理完后通知下载结束
     */
    private static void loadUpdataH5App() {
        // A pending single-app check takes priority. It is cleared before aloneH5AppDone runs, so
        // later calls fall through to the list walk.
        if (aloneUpdateInfo != null) {
            OfllinPkgUpdateInfo appUpdateInfo = aloneUpdateInfo;
            aloneUpdateInfo = null;
            aloneH5AppDone(appUpdateInfo);
            return;
        }
        // Relies on Constant.h5AppUpdateInfo holding a list, which checkH5AppVersionUpdate made
        // sure of before starting the walk.
        if (resourceUpdateIndex < Constant.h5AppUpdateInfo.getList().size()) {
            checkH5Pkg(Constant.h5AppUpdateInfo.getList().get(resourceUpdateIndex));
        } else {
            if (mloadDataListen != null) {
                mloadDataListen.onH5DownLoadFinish();
            }
        }
    }

    /**
     * Installs the packages bundled under assets/h5config. The .json or .cfg file there supplies
     * the list, matching zips are copied to <files>/h5inlaypkg, and each zip is unpacked to
     * <files>/inlayapp/<resourceId>. It returns false when the directory cannot be listed or the
     * config is missing, parses to null or has no entries.
     */
    public static boolean loadH5AppOffline(Context context) {

        String[] inlayH5Zip;
        try {
            inlayH5Zip = context.getAssets().list("h5config");
        } catch (IOException e) {
            return false;
        }

        Constant.rscCacheDir = context.getFilesDir().getPath();

        //数据解析
        String data = H5AppConfigFileReader.getJson(context);
        if (StringUtil.isEmpty(data)) {
            return false;
        }

        OfllinPkgUpdateInfo appUpdateInfo = JSON.parseObject(data, OfllinPkgUpdateInfo.class);

        if (appUpdateInfo == null) {
            return false;
        }
        if (appUpdateInfo.getList() == null) {
            return false;
        } else if (appUpdateInfo.getList().size() == 0) {
            return false;
        }

        // Both folders are emptied first so packages removed from the assets do not survive from
        // an earlier run.
        clearResourceFile(Constant.rscCacheDir + "/h5inlaypkg/");
        clearResourceFile(Constant.rscCacheDir + "/inlayapp/");

        File outFile = new File(Constant.rscCacheDir + "/h5inlaypkg/");
        if (!outFile.exists()) {
            outFile.mkdir();
        }

        for (int index = 0; index < appUpdateInfo.getList().size(); index++) {
            for (String inlayH5 : inlayH5Zip) {
                // Matching is by substring, so an asset is copied for each listed id it contains;
                // the id "ab" also copies "abc.zip".
                if (inlayH5.contains(appUpdateInfo.getList().get(index).getResourceId())) {
                    FileTool.copyAssetFileToFileSystem(context, "h5config/" + inlayH5, Constant.rscCacheDir + "/h5inlaypkg/");
                }
            }
        }


        for (String fileName : inlayH5Zip) {
            // Every asset whose name contains "zip" is unpacked, and its id is the name minus its
            // last four characters: "demo.zip" goes to inlayapp/demo.
            if (fileName.contains("zip")) {
                String resourceId = fileName.substring(0, fileName.length() - 4);
                ZipFileUtil.uncompress(Constant.rscCacheDir + "/inlayapp/" + resourceId, Constant.rscCacheDir + "/h5inlaypkg/" + fileName);
                clearResourceFile(Constant.rscCacheDir + "/h5inlaypkg/" + fileName);
            }

        }

        // Only the first successful load sets the bundled list; later calls unpack the files again
        // but keep the earlier list.
        if (Constant.inlayAppUpdateInfo == null) {
            Constant.inlayAppUpdateInfo = appUpdateInfo;
        }
        return true;
    }

    /**
     * Callbacks from a version check. The full walk calls onSuccess once the list is accepted and
     * onH5DownLoadFinish after its last entry. The single-app path calls both together once the
     * package is in place. onError reports a failed request, an error code, an empty single-app
     * answer, or a package that did not end up in place.
     */
    public interface onLoadDataListen {
        void onError();

        void onSuccess();

        void onH5DownLoadFinish();

    }

    /**
     * 设置离线应用校验数据
     */
    public static void setOfflineAppVerify(boolean setVerifyData) {
        // The flag is global and verifyfile reads it at each verification, so changing it affects
        // every later check.
        VerifyDataStream.getInstance().verify = setVerifyData;
    }

}
