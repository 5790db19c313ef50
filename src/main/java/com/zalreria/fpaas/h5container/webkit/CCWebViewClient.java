/*
 * Intercepts the resource requests of a Cordova system WebView and answers each from the first
 * source that has it: a bundled inlay package, a downloaded offline package, the theme helper, an
 * asset error page, the network engine, or the Cordova default. Offline files live under
 * Constant.rscCacheDir, in "/inlayapp/<id>" or "/app/<id>". A request's id is the public app id
 * when the relative URL starts with it, else this client's resourceId. When a downloaded file is
 * missing or its package was flagged for update, the request goes to the package's fallback base
 * URL. After each page load, Cordova scripts from assets and the status bar height are injected.
 * Every WebView callback is also forwarded to the observer MPNebula provides, when one is set.
 */
package com.zalreria.fpaas.h5container.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.ClientCertRequest;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.zalreria.gmtls.WebNetWorkEngine;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.venus.utils.DeviceUtils;
import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.MimeTypeUtil;
import com.blankj.utilcode.util.BarUtils;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.entity.OfllinPkgUpdateInfo;
import com.zalreria.fpaas.h5container.theme.H5ThemeUtil;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import com.zalreria.fpaas.h5container.view.CCWebView;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CCWebViewClient extends SystemWebViewClient {
    private String TAG = "CustomWebViewClient";
    /**
     * Set only through setContext and read only by injectCordova, which uses it to reach the
     * assets.
     */
    private Context context = null;
    /**
     * Offline package this page belongs to; null or empty means none, which also turns off the
     * asset error page.
     */
    private String resourceId = null;
    /**
     * Both flags are computed once by checkH5Resouce and read by findWebResourceResponse to send
     * requests to the fallback URL instead of the local copy.
     */
    private boolean appNeedsUpdate = false;
    private boolean publicAppNeedsUpdate = false;

    /**
     * Used for fallback fetches, header script injection on page start, and as the last handler
     * before the Cordova default.
     */
    private WebNetWorkEngine webNetWorkEngine;

    public CCWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
        // resourceId is still null here, so appNeedsUpdate ends up false and only the public
        // package flag can be set.
        checkH5Resouce();
        // The engine's view must be a WebView, or this cast throws.
        webNetWorkEngine = new WebNetWorkEngine(parentEngine.getView().getContext(), (WebView) parentEngine.getView(), null);
    }

    public CCWebViewClient(SystemWebViewEngine parentEngine,String resourceId) {
        super(parentEngine);
        // Must come before checkH5Resouce, which reads the field to decide appNeedsUpdate.
        this.resourceId = resourceId;
        checkH5Resouce();
        webNetWorkEngine = new WebNetWorkEngine(parentEngine.getView().getContext(), (WebView) parentEngine.getView(), null);
    }

    /**
     * Computes both flags once, at construction. A later change to Constant.h5AppUpdateInfo is not
     * seen by this instance. An empty resourceId always leaves appNeedsUpdate false.
     */
    private void checkH5Resouce(){
        if (StringUtil.isEmpty(resourceId)){
            appNeedsUpdate = false;
        }else if (H5AppUpdate.checkH5ResNeedUpd(getAppIdInfo(resourceId))) {
            appNeedsUpdate = true;
        }else {
            appNeedsUpdate = false;
        }
        // Checked whatever resourceId is, because pages of any package can load files from the
        // public package.
        if (H5AppUpdate.checkH5ResNeedUpd(getAppIdInfo(Constant.H5_APP_PUBLIC_APP_ID))) {
            publicAppNeedsUpdate = true;
        }else {
            publicAppNeedsUpdate = false;
        }
    }

    /**
     * Serves the inlay copy only when no downloaded version is recorded or the recorded version
     * matches the inlay version, ignoring case. For example, recorded "1.2" and inlay "1.2" gives
     * true, while recorded "1.3" with an empty inlay version gives false.
     */
    private boolean checkInlayH5Version(String resourceId){
        if (StringUtil.isEmpty(H5AppUpdate.getVersion(resourceId)) ){
            return true;
        }else if ( StringUtil.isEmpty(H5AppUpdate.getInlayVersion(resourceId))){
            return  false;
        } else if (H5AppUpdate.getVersion(resourceId).equalsIgnoreCase(H5AppUpdate.getInlayVersion(resourceId))){
            return true;
        }else {
            return false;
        }
    }


    private static SSLSocketFactory sslSocketFactory = createSSLSocketFactory();

    public static class TrustAllCerts implements X509TrustManager {

        private TrustAllCerts() {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        }

    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {

        private TrustAllHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers, so server certificates are verified
            sc.init(null, null, new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return sSLSocketFactory;
    }


    /**
     * Fetches the same file from the package's fallback base URL; any exception, or a missing
     * fallback URL, yields null so the caller moves on to its next source.
     */
    private WebResourceResponse fallback(WebView view, String resourceId,String url) {
        try {
            String fallbackurl = getFallbackurlPath(resourceId, url);
            if (StringUtil.isEmpty(fallbackurl)) {
                return null;
            } else {
                LogUtil.w(TAG + " fall back url:" + fallbackurl);
                return webNetWorkEngine.resolveUrl(view, fallbackurl);
            }
        } catch (Exception e) {
            LogUtil.w(TAG + " fall back exception:" + e.toString());
            return null;
        }
    }

    /**
     * Serves the bundled error page in place of any HTML request that no earlier source answered,
     * but only for pages that belong to a package. Because it runs before the network engine, such
     * HTML requests never reach the network while the error page asset opens.
     */
    private WebResourceResponse findNoFoundAppPageResponse(WebView view,String url)
    {
        if (StringUtil.isEmpty(this.resourceId)){
            return null;
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = mime.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeUtil.getMimeType(ext, true);
        if (mimeType == null){
            return  null;
        }
        if(!mimeType.equalsIgnoreCase("text/html")){
            return null;
        }
        String errorPage = Constant.H5_PAGE_ERROR;
        if (StringUtil.isEmpty(errorPage)){
            return  null;
        }
        try {
            WebResourceResponse response = null;
            // The WebView reads and closes this stream itself, so it is not closed here.
            InputStream stream = view.getContext().getAssets().open(errorPage);
            response = new  WebResourceResponse("text/html", "UTF-8", stream);
            return  response;
        }catch (IOException e){
            LogUtil.e(e.toString());
        }
        return null;
    }



    /**
     * Unlike the downloaded-package lookup, this does not require the URL to contain
     * LOAD_HOME_BASE_URL and has no fallback; any miss returns null.
     */
    private WebResourceResponse findWebInlayResourceResponse(WebView view, String url) {
        WebResourceResponse response = null;
        LogUtil.w(TAG + "load url:" + url);
        String newResource = this.resourceId;
        if (Constant.inlayAppUpdateInfo == null) {
            return null;
        }
        String tempResourceID = getResourceId(url);
        if (!StringUtil.isEmpty(tempResourceID)){
            newResource = tempResourceID;
        }
        // Runs before the empty-id check, so the version lookup can receive an empty id.
        if (!checkInlayH5Version(newResource)){
            return null;
        }

        LogUtil.w(TAG + "resource id:" + newResource);
        if (StringUtil.isEmpty(newResource)){
            return null;
        }

        String filePath = getInlayResourcePath(newResource, url);
        LogUtil.w(TAG + "resource Path:" + filePath);

        File file = new File(filePath);
        // Rejects paths that resolve outside the package directory, for example a URL holding
        // "../".
        if (!isWithinDir(Constant.rscCacheDir + "/inlayapp/" + newResource, file)) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }

        LogUtil.w(TAG + "load OfflinePkg:" + filePath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = mime.getFileExtensionFromUrl(url);
        try {
            InputStream stream = new FileInputStream(filePath);
            String mimeType = MimeTypeUtil.getMimeType(ext, true);
            if (mimeType ==null){
                return null;
            }
            response = new WebResourceResponse(mimeType, "UTF-8", stream);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    private WebResourceResponse findWebResourceResponse(WebView view, String url) {
        WebResourceResponse response = null;
        // Only URLs under the home base URL can map to a downloaded package.
        if (!url.contains(EnvBuildConfig.LOAD_HOME_BASE_URL)) {
            return null;
        }

        LogUtil.w(TAG + "load url:" + url);
        String newResource = this.resourceId;
        if (Constant.h5AppUpdateInfo == null) {
            return null;
        }
        String tempResourceID = getResourceId(url);
        if (!StringUtil.isEmpty(tempResourceID)){
            newResource = tempResourceID;
        }

        LogUtil.w(TAG + "resource id:" + newResource);
        if (StringUtil.isEmpty(newResource)){
            return null;
        }

        String filePath = getResourcePath(newResource, url);
        LogUtil.w(TAG + "resource Path:" + filePath);

        File file = new File(filePath);
        if (!isWithinDir(Constant.rscCacheDir + "/app/" + newResource, file)) {
            return null;
        }
        if (!file.exists()) {
            // The file is missing locally, so the remote copy is tried instead; a null from
            // fallback lets the caller continue its chain.
            return fallback(  view,  newResource,  url);
        }

        // appNeedsUpdate describes this.resourceId, and it applies here because any non-public
        // newResource equals this.resourceId.
        if (appNeedsUpdate&&!newResource.equalsIgnoreCase(Constant.H5_APP_PUBLIC_APP_ID)){
            return fallback(  view,  newResource,  url);
        }

        // The public package has its own flag, because pages of other packages also load its
        // files.
        if (publicAppNeedsUpdate && newResource.equalsIgnoreCase(Constant.H5_APP_PUBLIC_APP_ID)){
            return fallback(  view,  newResource,  url);
        }

        LogUtil.w(TAG + "load OfflinePkg:" + filePath);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = mime.getFileExtensionFromUrl(url);
        try {
            InputStream stream = new FileInputStream(filePath);
            String mimeType =  MimeTypeUtil.getMimeType(ext,true);
            response = new  WebResourceResponse(mimeType, "UTF-8", stream);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The added separator stops a base of ".../app/ab" from matching ".../app/abc/x".
     */
    private boolean isWithinDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // For example, base "/c/app/p" accepts "/c/app/p/a.js" but rejects
            // "/c/app/p/../q/a.js", which resolves to "/c/app/q/a.js".
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Linear scan with a case-sensitive match that returns the first entry; null when no update
     * info or list is loaded, or when no entry matches.
     */
    private OfllinPkgUpdateInfo.ListBean getAppIdInfo(String resourceId){
        if (Constant.h5AppUpdateInfo == null){
            return null;
        }

        if (Constant.h5AppUpdateInfo.getList() == null){
            return null;
        }

        for(int i = 0; i < Constant.h5AppUpdateInfo.getList().size(); ++i) {
            if(Constant.h5AppUpdateInfo.getList().get(i).getResourceId().equals(resourceId)) {
                return Constant.h5AppUpdateInfo.getList().get(i);
            }
        }

        return null;
    }


    private List<Map<String, Object>> getDigestList(String resourceId){
        for(int i = 0; i < Constant.h5AppUpdateInfo.getList().size(); ++i) {
            if(Constant.h5AppUpdateInfo.getList().get(i).getResourceId().equals(resourceId)) {
                return Constant.h5AppUpdateInfo.getList().get(i).getDigestList();
            }
        }
        return null;
    }

    /**
     * get resource id from url
     */
    private String getResourceId(String url) {
        // URLs outside the home base never name a package, so they get the empty string and the
        // caller keeps this.resourceId.
        if (!url.contains(EnvBuildConfig.LOAD_HOME_BASE_URL)) {
            return "";
        }
        String relurl = url.replace(EnvBuildConfig.LOAD_HOME_BASE_URL, "");
        String resourceid = "";
        try {
            // Only the public app id is recognised; any other prefix returns "", so callers use
            // this client's own resourceId.
            if (relurl.contains(Constant.H5_APP_PUBLIC_APP_ID)) {
                // contains() has already shown the string is at least as long as the id, so
                // substring cannot run past its end. For example, with the id "pub", "pub/a.js"
                // returns "pub" while "x/pub/a.js" returns "".
                if (relurl.substring(0, Constant.H5_APP_PUBLIC_APP_ID.length()).equalsIgnoreCase(Constant.H5_APP_PUBLIC_APP_ID)) {
                    return Constant.H5_APP_PUBLIC_APP_ID;
                }
            }
        } catch (Exception e) {
        }
        return resourceid;
    }

    /**
     * Maps a URL to a file in the downloaded package with the query string removed. For example,
     * base+"pub/js/a.js?v=2" with id "pub" becomes rscCacheDir+"/app/pub/js/a.js", and
     * base+"page/b.html" with id "p1" becomes rscCacheDir+"/app/p1/page/b.html".
     */
    private String getResourcePath(String resourceId, String url) {

        String filePath = url.replace(EnvBuildConfig.LOAD_HOME_BASE_URL, "");
        if (filePath.contains(resourceId)) {
            String newFPath;
            newFPath = filePath.replace(resourceId, "");
            if (newFPath.contains("?")) {
                newFPath = newFPath.substring(0, newFPath.indexOf("?"));
            }
            return Constant.rscCacheDir + "/app/" + resourceId + newFPath;
        } else {
            if (filePath.contains("?")) {
                filePath = filePath.substring(0, filePath.indexOf("?"));
            }
            return Constant.rscCacheDir + "/app/" + resourceId + "/" + filePath;
        }
    }

    /**
     * Follows the same mapping as getResourcePath, but under "/inlayapp/".
     */
    private String getInlayResourcePath(String resourceId, String url) {

        String filePath = url.replace(EnvBuildConfig.LOAD_HOME_BASE_URL, "");
        if (filePath.contains(resourceId)) {
            String newFPath;
            newFPath = filePath.replace(resourceId, "");
            if (newFPath.contains("?")) {
                newFPath = newFPath.substring(0, newFPath.indexOf("?"));
            }
            return Constant.rscCacheDir + "/inlayapp/" + resourceId + newFPath;
        } else {
            if (filePath.contains("?")) {
                filePath = filePath.substring(0, filePath.indexOf("?"));
            }
            return Constant.rscCacheDir + "/inlayapp/" + resourceId + "/" + filePath;
        }
    }

    /**
     * Removes "<id>/" so the remaining path is relative to the fallback base. For example,
     * "pub/js/a.js?v=2" with id "pub" becomes "js/a.js?v=2", and the query is stripped later.
     */
    private String getFallbackurlPath(String resourceId, String url) {

        String filePath = url.replace(EnvBuildConfig.LOAD_HOME_BASE_URL, "");
        if (filePath.contains(resourceId)) {
            String newFPath;
            newFPath = filePath.replace(resourceId+"/", "");
            return getfallbackurl(resourceId, newFPath);
        } else {
            return getfallbackurl(resourceId, filePath);
        }
    }

    /**
     * Expects Constant.h5AppUpdateInfo and its list to be non-null, which the caller in
     * findWebResourceResponse has checked. It returns the matching entry's fallback base with the
     * query-free path appended, or null when no entry has this id.
     */
    private String getfallbackurl(String resourceId, String url){
        for(int i = 0; i < Constant.h5AppUpdateInfo.getList().size(); ++i) {
            if(Constant.h5AppUpdateInfo.getList().get(i).getResourceId().equals(resourceId)) {
                String filePath = url;
                if (filePath.contains("?")) {
                    filePath = filePath.substring(0, filePath.indexOf("?"));
                }
               return Constant.h5AppUpdateInfo.getList().get(i).getFallbackBaseUrl()+filePath;
            }
        }
        return  null;
    }

    private void initThemeInfo(WebView view) {
        String initThemeScript = "javascript: window.VenusThemeUpdate=function(themeId, themeBaseURL, themeJson){" +
                "                localStorage.setItem('VenusThemeId', themeId);" +
                "                localStorage.setItem('VenusThemeUrl', themeBaseURL);" +
                "                localStorage.setItem('VenusTheme', themeJson);" +
                "                var event = new CustomEvent('event_venus_theme', {" +
                "                    detail: {" +
                "                        themeBaseUrl: themeBaseURL " +
                "                    }" +
                "                });" +
                "                window.dispatchEvent(event);" +
                "            };";
        LogUtil.d("onPageFinished:" + initThemeScript);
        view.evaluateJavascript(initThemeScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Applies only to a CCWebView whose start-up params set transparentTitle to "always" or
     * "auto". The pixel height is converted to dip, and a height of 0 is passed through as 0.
     */
    private void injectBarHeight(WebView view) {
        if (view instanceof CCWebView) {
            JSONObject config = ((CCWebView) view).getStartUpParams();
            if (config.containsKey("transparentTitle") && ("always".equals(config.getString("transparentTitle")) || "auto".equals(config.getString("transparentTitle")))) {
                //透明状态栏
                int statusBarHeight = BarUtils.getStatusBarHeight();
                String heightJS = "javascript: window.statusBarHeight = " + (statusBarHeight == 0 ? 0 : DeviceUtils.px2dip(view.getContext(), statusBarHeight));
                LogUtil.d("inject-statusBarHeight: " + heightJS);
                view.evaluateJavascript(heightJS, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtil.d("evaluateJavascript inject statusBarHeight js");
                    }
                });
            }
        }
    }

    private void injectCordova(WebView view) {
        // The order matters: cordova.js first, then every plugin script found, then
        // cordova_plugins.js, all concatenated and evaluated as one script.
        List<String> jsFiles = new ArrayList<>();
        jsFiles.add("inject/cordova.js");
        jsFiles.addAll(jsPathsToInject(context.getResources().getAssets(), "inject/plugin"));
        jsFiles.add("inject/cordova_plugins.js");
        StringBuilder js = new StringBuilder();
        for (String file : jsFiles) {
            js.append(readFile(context.getResources().getAssets(), file));
        }
        view.evaluateJavascript(js.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.d("evaluateJavascript inject cordova js");
            }
        });
    }

    /**
     * Walks the asset folder depth first. Names ending in ".js" are collected, and every other
     * name is listed again as a folder, so a plain file there lists as empty and adds nothing. A
     * list error only logs and returns what was gathered so far.
     */
    private List<String> jsPathsToInject(AssetManager assets, String fileName) {
        List<String> filePath = new ArrayList<>();
        try {
            String[] files = assets.list(fileName);
            for (String file : files) {
                String path = fileName + File.separator + file;
                if (path.endsWith(".js")) {
                    filePath.add(path);
                } else {
                    List<String> list = jsPathsToInject(assets, path);
                    if (!list.isEmpty()) {
                        filePath.addAll(list);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Reads the asset line by line, ending each line with "\n". A read error returns whatever text
     * was read before it, which can be the empty string.
     */
    private String readFile(AssetManager assets, String fileName) {
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream inputStream = assets.open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // setContext must have been called before the first page finishes, because injectCordova
        // reads the context field. The scripts are injected before Cordova's own handling and
        // before the observer is told.
        injectCordova(view);
        injectBarHeight(view);
        super.onPageFinished(view, url);
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs after Cordova's handling of the page start and before the observer is notified.
        webNetWorkEngine.injectHeaderScript(view, url);
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onPageStarted(view, url, favicon);
        }

    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onReceivedSslError(view, handler, error);
        }
        // The load is refused (never proceeded); a decision the observer made first stands.
        handler.cancel();
    }

    /**
     * Must be called before any page finishes loading.
     */
    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * This older overload does no local lookup, and the observer's return value is discarded; only
     * Cordova's default decides the response.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().shouldInterceptRequest(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The observer's boolean is ignored; Cordova's default alone decides whether the load is
        // overridden.
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Tries its sources in a fixed order, and the first non-null response wins. The observer is
     * notified first, but its returned response is discarded.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        LogUtil.w("url =" + request.getUrl());
        if (MPNebula.getCCWebViewClientInterface() != null) {
            MPNebula.getCCWebViewClientInterface().shouldInterceptRequest(view, request);
        }
        WebResourceResponse response;

        if ((response = findWebInlayResourceResponse(  view,  request.getUrl().toString()))!= null){
            return  response;
        }

        if ((response = findWebResourceResponse(  view,  request.getUrl().toString()))!= null){
            // A 404 response is not returned, so the request continues to the theme, error page
            // and network sources.
            if (response.getStatusCode() == 404){
            }else {
                return  response;
            }
        }

        if ((response = H5ThemeUtil.getInstance().findWebResourceThemeResponse(view,request.getUrl().toString())) != null) {
            return response;
        }

        // Runs after the theme lookup, so theme files are never replaced by the error page.
        if ((response = findNoFoundAppPageResponse(  view,  request.getUrl().toString()))!= null){
            return  response;
        }


        // Reached only when no local source answered.
        if ((response = webNetWorkEngine.handleRequest(view, request)) != null){
            return  response;
        }

        return super.shouldInterceptRequest(view, request);
    }

}
