/*
 * Keeps H5 theme packages on local storage and serves them to WebViews. checkThemeVersion asks the
 * server for the theme list and then walks it one entry at a time. checkThemePkg decides whether
 * an entry needs a download, and the download callback verifies and unzips it. Every path ends in
 * loadUpdateThemePkg, which moves on until the listener's onDownloadSuccess. The static index,
 * listener and Constant.h5ThemeUpdateInfo are shared by that chain, so a second checkThemeVersion
 * resets the index and replaces the listener of a chain still running. loadThemeOffline unpacks
 * themes bundled in assets into a separate tree, findWebResourceThemeResponse maps theme URLs to
 * files (downloaded tree first, then bundled), and sendUpdateTheme pushes the current theme into
 * the page script.
 */
package com.zalreria.fpaas.h5container.theme;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.common.utils.FileUtil;
import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.MD5Util;
import com.zalreria.fpaas.common.utils.MimeTypeUtil;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.common.utils.ZipFileUtil;
import com.dalnovex.ehome.util.FileTool;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.entity.ThemePkgUpdateInfo;
import com.zalreria.fpaas.h5container.verify.VerifyDataStream;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.bean.DownloadFileInfo;
import com.zalreria.fpaas.rpc.callback.Callback;
import com.zalreria.fpaas.rpc.callback.ProgressCallback;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;

public class H5ThemeUtil {

    /**
     * onResponse fires when the server answers with the success code, and onError fires on request
     * failure or any other code. onDownloadSuccess fires once the whole list has been walked,
     * whether each entry was skipped, failed or installed; it does not fire when the list is
     * empty.
     */
    public interface onDownloadResult {
        void onResponse();

        void onError();

        void onDownloadSuccess();
    }

    /**
     * Listener for the chain currently running; it is static so the download callbacks, which run
     * later, can still reach it.
     */
    private static onDownloadResult monDownloadResult;
    private static Context context;
    private static String TAG = "H5ThemeUtil";
    private static H5ThemeUtil singleton = null;

    /**
     * Position in the server list of the next entry to handle. checkThemePkg advances it before
     * the entry's work starts, so loadUpdateThemePkg reads it as the following entry.
     */
    private static int resourceUpdateIndex = 0;

    /**
     * Root for the theme/, inlaytheme/, themeinlaypkg/ and themedownloadpkg/ trees. It is set only
     * by the constructor, so the static helpers need getInstance to have run first.
     */
    private static String rscCacheDir;

    private static String downFileDir;

    /**
     * mkdir creates one level only, which is enough because the app files directory already
     * exists.
     */
    public H5ThemeUtil() {
        context = Utils.getApp();
        rscCacheDir = context.getFilesDir().getPath();
        File downDir = new File(rscCacheDir + "/themedownloadpkg/");
        if (!downDir.exists()) {
            downDir.mkdir();
        }
        downFileDir = downDir.getPath();
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static H5ThemeUtil getInstance() {
        if (singleton == null) {
            synchronized (H5ThemeUtil.class) {
                if (singleton == null) {
                    singleton = new H5ThemeUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * Starts a fresh pass: it stores the listener, rewinds the index to 0 and posts a THEME
     * resource query, whose answer drives the rest of the chain.
     */
    public void checkThemeVersion(Context mcontext, onDownloadResult downloadResult) {
        monDownloadResult = downloadResult;
        resourceUpdateIndex = 0;
        JSONObject map = new JSONObject();
        map.put("resourceType","THEME");
        String bizURL = Constant.HTTP_OTHER_VERSION;
        RpcUtil.getDefault("ResourceVersionQuery").doAsync(HttpInfo.Builder().addParamJson(map.toJSONString()).setOperationType(bizURL).setRequestType(HttpInfo.POST).setDelayExec(0, TimeUnit.SECONDS).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtil.w(TAG+info.getRetDetail());
                if (monDownloadResult != null) {
                    monDownloadResult.onError();
                }
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                LogUtil.w(TAG+info.getRetDetail());
                // The response body is parsed into ThemePkgUpdateInfo before checking, so the
                // return code and list come from the typed object.
                checkThemeVersionDate(info.getRetDetail(ThemePkgUpdateInfo.class));
            }
        });

    }

    private static void checkThemeVersionDate(ThemePkgUpdateInfo h5ThemeUpdateInfo) {
        // loadUpdateThemePkg goes on through the stored list, so each answer replaces it
        Constant.h5ThemeUpdateInfo = h5ThemeUpdateInfo;
        // onResponse is sent before the list is inspected, so a success answer with an empty list
        // yields onResponse and nothing more.
        if (h5ThemeUpdateInfo.get_Return().equals("000000")) {
            if (monDownloadResult != null) {
                monDownloadResult.onResponse();
            }
            if (h5ThemeUpdateInfo.getList() == null || h5ThemeUpdateInfo.getList().size() == 0) {
                return;
            }

            checkThemePkg(h5ThemeUpdateInfo.getList().get(resourceUpdateIndex));
        } else {
            if (monDownloadResult != null) {
                monDownloadResult.onError();
            }
        }
    }

    /**
     * A null entry returns without calling loadUpdateThemePkg, which ends the chain with no
     * onDownloadSuccess.
     */
    private static void checkThemePkg(final ThemePkgUpdateInfo.ListBean listbean) {
        if (listbean == null) {
            return;
        }
        resourceUpdateIndex++;
        if (checkH5ThemeResNeedUpd(listbean)) {
            updateThemePkg(listbean);
        } else {
            loadUpdateThemePkg();
        }
    }

    /**
     * Needs an update when no version is stored, when the stored version differs, or when the
     * versions match but the unpacked directory is gone. For example, stored "2" and server "3"
     * gives true; stored "3", server "3" and an existing theme/<id> gives false.
     */
    private static boolean checkH5ThemeResNeedUpd(ThemePkgUpdateInfo.ListBean listbean) {
        String currVersion = new SharedPrefUtil(Constant.themeGroupId).getValue(listbean.getResourceId());
        String version = listbean.getResourceVersion();
        if (StringUtil.isEmpty(currVersion)) {
            return true;
        }
        LogUtil.w("version:"+version+"/currVersion:"+currVersion);
        if (!version.equals(currVersion)) {
            return true;
        } else {
            File rscFileDir = new File(rscCacheDir + "/theme/" + listbean.getResourceId());
            // 版本号没变的话，检测资源文件是否存在，若不存在，重新下载
            if (!rscFileDir.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Downloads the entry to themedownloadpkg/<resourceId>.zip on a client named after the
     * resource, with a read timeout of 120.
     */
    private static void updateThemePkg(final ThemePkgUpdateInfo.ListBean listbean) {
        String resourceId = listbean.getResourceId();
        HttpInfo paramInfo = HttpInfo.Builder().addDownloadFile(listbean.getDownloadUrl(), downFileDir+ File.separator, resourceId+".zip", new ProgressCallback() {

            @Override
            public void onResponseMain(String filepath, HttpInfo info) {
                // Any result other than netCode 1, or a missing saved file, skips the entry and
                // keeps the chain going.
                if(info.getNetCode() == 1) {
                    DownloadFileInfo fileInfoResult = info.getDownloadFiles().get(0);
                    // The save directory was given with a trailing separator, so plain
                    // concatenation forms a valid path.
                    String fileSavePathResult = fileInfoResult.getSaveFileDir() + fileInfoResult.getSaveFileName();
                    File zipFile = new File(fileSavePathResult);
                    if (!zipFile.exists()) {
                        loadUpdateThemePkg();
                    } else {
                        downThemeSuccess(listbean, zipFile);
                    }
                }else {
                    loadUpdateThemePkg();
                }
                LogUtil.e("filepath_"+ filepath + "下载结果：" + info.getRetDetail());
            }
            @Override
            public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
            }
        }).build();
        RpcUtil.Builder().setReadTimeout(120).build(resourceId).doDownloadFileAsync(paramInfo);
    }

    /**
     * Returns true without comparing when VerifyDataStream's verify flag is off. Otherwise the
     * file's MD5 must match the digest without its first four characters, ignoring case. Any
     * exception, such as a null or short digest, gives false.
     */
    private static boolean verifyfile(ThemePkgUpdateInfo.ListBean listbean, File file) {
        boolean isok = true;
        try {
            String filemd5 = MD5Util.getFileMD5String(file);
            if (VerifyDataStream.getInstance().verify == true) {
                if (StringUtil.isEmpty(filemd5))
                    isok = false;
                else {
                    String digest = listbean.getDigest();
                    // For a digest "abcd1F2E", the compared value is "1F2E", which matches a file
                    // MD5 of "1f2e".
                    digest = digest.substring(4);
                    if (filemd5.equalsIgnoreCase(digest)) {
                        isok = true;
                    } else
                        isok = false;
                }
            }

        } catch (Exception e) {
            isok = false;
        }
        return isok;
    }

    /**
     * The old theme directory is emptied before unzipping so files dropped from the new package do
     * not linger. The version is recorded only after extraction, so a later check sees the entry
     * as current once its directory has been rebuilt.
     */
    private static void downThemeSuccess(ThemePkgUpdateInfo.ListBean listbean, File zipFile) {
        if (verifyfile(listbean, zipFile) == false) {
            zipFile.delete();
            loadUpdateThemePkg();
            return;
        }
        String descPath = rscCacheDir + "/theme/" + listbean.getResourceId();
        clearResourceFile(descPath);
        ZipFileUtil.unzipResourceDir(descPath, zipFile);
        insertThemeresourceId(listbean);
        zipFile.delete();
        loadUpdateThemePkg();
    }

    private static void insertThemeresourceId(ThemePkgUpdateInfo.ListBean listbean) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(Constant.themeGroupId);
        sharedPrefUtil.insertKeyValue(listbean.getResourceId(), listbean.getResourceVersion());
    }

    /**
     * 加载下一个更新来更新主题
     */
    private static void loadUpdateThemePkg() {
        // Runs the next entry while the index is inside the list. Because downloads finish in
        // callbacks, the entries are processed strictly one after another.
        if (resourceUpdateIndex < Constant.h5ThemeUpdateInfo.getList().size()) {
            checkThemePkg(Constant.h5ThemeUpdateInfo.getList().get(resourceUpdateIndex));
        } else {
            if (monDownloadResult == null) {
                return;
            }
            if (monDownloadResult != null) {
                monDownloadResult.onDownloadSuccess();
            }
        }
    }


    private static void clearResourceFile(String fileName) {
        File file = new File(fileName);
        //存在则递归删除文件
        if (file.exists()) {
            deleteDirectory(file);
        }
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory.
     */
    private static void deleteDirectory(File file) {
        //判断是否是文件
        if (file.isFile()) {//为文件时调用删除文件方法
            file.delete();
        } else if (file.isDirectory()) {//为目录时调用删除目录方法
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDirectory(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * Returns null, which lets the WebView load from the network, when no theme info is loaded,
     * the URL is not under the theme base, or no file exists inside either tree.
     */
    public WebResourceResponse findWebResourceThemeResponse(WebView view, String url) {
        if(Constant.h5ThemeUpdateInfo == null && Constant.inlayThemeUpdateInfo == null){
            return null;
        }
        String resourceId = getThemeResourceId(url);
        if(StringUtil.isEmpty(resourceId)){
            return null;
        }
        LogUtil.w(TAG+"resource theme id:"+ resourceId);
        String resourcePath = getThemeResourcePath(resourceId, url);
        LogUtil.w(TAG+"resource Path:"+ resourcePath);
        File resourceFile = new File(resourcePath);
        // A downloaded file outside theme/ after path resolution is rejected, and the bundled
        // inlaytheme/ tree is tried instead.
        if(!resourceFile.exists() || !isInsideDir(resourceFile, rscCacheDir + "/theme/")){
            resourcePath = getInlayThemeResourcePath(resourceId, url);
            resourceFile = new File(resourcePath);
            if(!resourceFile.exists() || !isInsideDir(resourceFile, rscCacheDir + "/inlaytheme/")){
                return null;
            }
        }
        return getWebResourceResponse(resourcePath, url, null);

    }

    /**
     * The separator is appended after canonicalising, so ".../theme/x/a.css" passes, while
     * ".../themeX/a.css" and "theme/../other" fail. An IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String baseDir) {
        try {
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unpacks the bundled theme zips from assets/themeconfig into inlaytheme/ once per app version
     * code. It returns false when the assets cannot be listed or the config JSON is missing or
     * unparseable.
     */
    public boolean loadThemeOffline(){
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(Constant.themeGroupId);
        int inlayVersion = sharedPrefUtil.getIntValue("inlayVersion");
        String[] list ;
        try {
            list = context.getAssets().list("themeconfig");
        } catch (IOException e) {
            return false;
        }
        String jsonStr = ThemeConfigFileReader.getJson(context);
        if(StringUtil.isEmpty(jsonStr)){
            return false;
        }
         Constant.inlayThemeUpdateInfo = JSON.parseObject(jsonStr,
                ThemePkgUpdateInfo.class);
        if(Constant.inlayThemeUpdateInfo ==  null){
            return false;
        }
        // When the stored version equals the current app version code, the bundled themes were
        // already extracted for this build, and only the parsed info is refreshed.
        if(inlayVersion == AppUtils.getAppVersionCode()){
            return true;
        }
        File downDir = new File(rscCacheDir + "/themeinlaypkg/");
        if (!downDir.exists()) {
            downDir.mkdir();
        }
        // Every asset whose name contains a listed resource id is copied into themeinlaypkg/, and
        // the old inlaytheme/ tree is cleared.
        for(int i = 0; i < Constant.inlayThemeUpdateInfo.getList().size(); i++){
            for(String fileName : list) {
                if (fileName.contains(Constant.inlayThemeUpdateInfo.getList().get(i).getResourceId())) {
                    FileTool.copyAssetFileToFileSystem(context, "themeconfig/"+fileName ,rscCacheDir + "/themeinlaypkg/");
                    clearResourceFile(rscCacheDir + "/inlaytheme/");
                }
            }
        }

        for(String fileName : list) {
            if (fileName.contains("zip")) {
                // The last four characters are cut off, so "t1.zip" unpacks into inlaytheme/t1.
                // The copied zip is then removed.
                String descPath = rscCacheDir + "/inlaytheme/"+ fileName.substring(0, fileName.length()-4);
                ZipFileUtil.uncompress(descPath, rscCacheDir + "/themeinlaypkg/" + fileName);
                clearResourceFile(rscCacheDir + "/themeinlaypkg/" + fileName);
            }
        }
        // The version code is written last, so an interrupted run repeats the extraction at the
        // next call.
        sharedPrefUtil.insertKeyValue("inlayVersion", AppUtils.getAppVersionCode());
        return true;
    }

    /**
     * Strips base plus current theme id from the URL. For id "t1", current id "t1" and
     * ".../t1/css/a.css?v=2", the rest "/css/a.css" maps to theme/t1/css/a.css. For id "t2" and
     * ".../t2/img.png", removing "t2" leaves "/img.png", which maps to theme/t2/h5/img.png. The
     * query string is dropped in both cases.
     */
    private String getThemeResourcePath(String resourceId, String url) {
        String  fileName  = url.replace(EnvBuildConfig.LOAD_HOME_BASE_THEME_URL + EnvBuildConfig.LOAD_THEME_ID, "");
        String themPath;
        if (!fileName.contains(resourceId)) {
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            themPath = rscCacheDir + "/theme/" + resourceId + fileName;
        } else {
            fileName = fileName.replace(resourceId, "");
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            themPath = rscCacheDir + "/theme/" + resourceId + "/h5" + fileName;
        }
        return themPath;
    }

    /**
     * Same mapping as getThemeResourcePath, but rooted at inlaytheme/.
     */
    private String getInlayThemeResourcePath(String resourceId, String url) {
        String  fileName  = url.replace(EnvBuildConfig.LOAD_HOME_BASE_THEME_URL + EnvBuildConfig.LOAD_THEME_ID, "");
        String themPath;
        if (!fileName.contains(resourceId)) {
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            themPath = rscCacheDir + "/inlaytheme/" + resourceId + fileName;
        } else {
            fileName = fileName.replace(resourceId, "");
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            themPath = rscCacheDir + "/inlaytheme/" + resourceId + "/h5" + fileName;
        }
        return themPath;
    }

    /**
     * A non-null response passed in is returned unchanged. Otherwise the file is opened and the
     * stream is handed to the WebResourceResponse, with the MIME type taken from the URL's
     * extension and UTF-8 encoding. A missing file gives null.
     */
    public WebResourceResponse getWebResourceResponse(String path, String url, WebResourceResponse webResourceResponse){
        InputStream localCopy;
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (webResourceResponse == null) {
            try {
                localCopy = new FileInputStream(path);
                String fileType  = MimeTypeUtil.getMimeType(fileExtension, true);
                webResourceResponse = new WebResourceResponse(fileType,"UTF-8", localCopy);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return webResourceResponse;
    }

    /**
     * Takes the first path segment after the theme base, or the whole remainder when there is no
     * "/". Any URL containing the default theme id maps to that id. A URL without the base gives
     * "".
     */
    private String getThemeResourceId(String url) {
        String  fileName  = "";
        //从资源包下申请的theme
        if(url.contains(EnvBuildConfig.LOAD_HOME_BASE_THEME_URL)){
            fileName  = url.replace(EnvBuildConfig.LOAD_HOME_BASE_THEME_URL, "");
        }else{
            return fileName;
        }
        if(fileName.contains(Constant.H5_APP_DEFAULT_THEME_ID)){
            fileName = Constant.H5_APP_DEFAULT_THEME_ID;
        }else if (fileName.contains("/")) {
            fileName = fileName.substring(0, fileName.indexOf("/"));
        }
        return fileName;
    }

    //更新主题，修改、删除、从无到有

    public void sendUpdateTheme(CordovaWebView webView){
        // The theme.json text and the theme base URL for LOAD_THEME_ID are passed to
        // window.VenusThemeUpdate. The theme id is saved in preferences so it can be read back
        // later.
        EnvBuildConfig.LOAD_THEME_JSON = getThemeJsonStr();
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("h5app_theme_groud_id");
        sharedPrefUtil.insertKeyValue("themeId", EnvBuildConfig.LOAD_THEME_ID);
        webView.loadUrl("javascript:window.VenusThemeUpdate('"+EnvBuildConfig.LOAD_THEME_ID+"', "
                +"'"+EnvBuildConfig.LOAD_HOME_BASE_THEME_URL+EnvBuildConfig.LOAD_THEME_ID+"/', " +
                "'"+EnvBuildConfig.LOAD_THEME_JSON+ "');");
    }

    /**
     * Same as the CordovaWebView overload, for a plain WebView.
     */
    public void sendUpdateTheme(WebView webView){
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("h5app_theme_groud_id");
        sharedPrefUtil.insertKeyValue("themeId", EnvBuildConfig.LOAD_THEME_ID);
        EnvBuildConfig.LOAD_THEME_JSON = getThemeJsonStr();
        webView.loadUrl("javascript:window.VenusThemeUpdate('"+EnvBuildConfig.LOAD_THEME_ID+"', "
                +"'"+EnvBuildConfig.LOAD_HOME_BASE_THEME_URL+EnvBuildConfig.LOAD_THEME_ID+"/', " +
                "'"+EnvBuildConfig.LOAD_THEME_JSON+ "');");
    }

    /**
     * Reads only the downloaded tree. It returns "" when theme/<resourceId>/theme.json does not
     * exist, even if a bundled copy does.
     */
    public String getThemeJsonStr(String resourceId){
        String pathName = rscCacheDir + "/theme/" +resourceId + "/theme.json";
        File file = new File(pathName);
        if(!file.exists()){
            return "";
        }
        return FileUtil.readFile(pathName, "utf-8").toString();
    }

    private String getThemeJsonStr(){
        String pathName = rscCacheDir + "/theme/" +EnvBuildConfig.LOAD_THEME_ID + "/theme.json";
        File file = new File(pathName);
        if(!file.exists()){
            return "";
        }
        return FileUtil.readFile(pathName, "utf-8").toString();
    }

}
