/*
 * Exports, in debuggable builds only, a copy of each full H5 version response to public Downloads
 * storage. Once setDownloadH5AppForIssue has turned the flag on and set the folder, H5AppUpdate
 * passes each successful full response to saveIssueResource. That method asks for storage
 * permission, empties the folder, writes the raw response as h5App.json and starts one download
 * per listed package, saved as <resourceId>.zip.
 */
package com.zalreria.fpaas.h5container.updata;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.h5container.entity.OfllinPkgUpdateInfo;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.callback.ProgressCallback;

import com.blankj.utilcode.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class H5IssueDownload {

    /**
     * Stays false unless setDownloadH5AppForIssue turns it on in a debuggable build;
     * saveIssueResource does nothing while it is false.
     */
    private static boolean issueDownload;

    /**
     * Export folder under public Downloads, set by setDownloadH5AppForIssue whatever the build
     * type.
     */
    private static String downloadPath;


    public static void setDownloadH5AppForIssue(boolean issue) {
        int debuggable = 0;
        try {
            // Any exception leaves debuggable at 0, and the flag is then left unchanged.
            debuggable = Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        } catch (Exception e) {
        }

        if (debuggable != 0) {
            issueDownload = issue;
        }

        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/fPaaS/" + EnvBuildConfig.APP_HEADER_APPID;

    }


    /**
     * Removes files depth-first, and deletes a directory only if it is empty once its children are
     * handled. Any exception, including a null listFiles result, ends the call with part of the
     * tree left in place.
     */
    private static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {//如果下面还有文件
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {//如果是文件删除
                    file.delete();
                } else {//目录
                    if (file.listFiles().length == 0) {//目录下没有文件
                        file.delete();//删除目录本身
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public static void saveIssueResource(HttpInfo info) {
        if(!issueDownload){
            return;
        }
        // The permission request does not wait for the user, so the writes below go ahead at once
        // and can fail while access is not yet granted.
        verifyStoragePermissions(ActivityUtils.getTopActivity());

        // Each export replaces the previous one: the folder is wiped and then recreated before
        // anything is written.
        deleteFolderFile(downloadPath,true);

        File desFile = new File(downloadPath);
        if(!desFile.exists()){
            desFile.mkdirs();
        }

        saveIssueH5Json(info);

        // The same response is parsed again here, and each listed package starts its own download.
        OfllinPkgUpdateInfo h5AppUpdateInfo = info.getRetDetail(OfllinPkgUpdateInfo.class);
        List<OfllinPkgUpdateInfo.ListBean> list = h5AppUpdateInfo.getList();
        for (OfllinPkgUpdateInfo.ListBean listBean : list) {
            saveIssuePackage(listBean);
        }
    }




    private static void saveIssueH5Json(HttpInfo info) {
        String h5Json = info.getRetDetail();

        String saveJsonPath = downloadPath + "/" + "h5App.json";

        try {
            // A write failure is printed, and the package downloads still go ahead.
            FileOutputStream outfs = new FileOutputStream(saveJsonPath);
            outfs.write(h5Json.getBytes(StandardCharsets.UTF_8));
            outfs.flush();
            outfs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void saveIssuePackage(OfllinPkgUpdateInfo.ListBean listBean) {
        String rsrcId = listBean.getResourceId();
        // A resource id that would put the zip outside the export folder is skipped.
        if (!isInsideDir(downloadPath, rsrcId + ".zip")) {
            return;
        }
        // The result is ignored; files land in the export folder as their downloads finish.
        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void onResponseMain(String filepath, HttpInfo info) {

            }
        };

        HttpInfo info = HttpInfo.Builder().addDownloadFile(listBean.getDownloadUrl(),
                downloadPath + File.separator, listBean.getResourceId() + ".zip", callback).build();
        RpcUtil.Builder().setReadTimeout(120).build(rsrcId).doDownloadFileAsync(info);
    }



    /**
     * Canonical-path check: "../x.zip" resolves above the folder and fails, and the added
     * separator stops a sibling folder sharing the prefix from passing.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        if (baseDir == null || TextUtils.isEmpty(name)) {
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

    private static void verifyStoragePermissions(Activity activity) {
        // Request code 1 is passed to requestPermissions. A null top activity or any other failure
        // is caught and printed.
        String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        int REQUEST_EXTERNAL_STORAGE = 1;

        try {
            //检测是否有写的权限
            int permission = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
