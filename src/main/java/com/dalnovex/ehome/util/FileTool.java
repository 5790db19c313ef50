/*
 * Copies bundled asset files into the device file system, copies one file to another path, and
 * deletes files or whole directory trees. The asset copiers differ in how they handle failure:
 * copyAssetFileToFileSystem and copyFile print errors and return, while makeFilePath and
 * copyFileFromAsset throw IOException to the caller and skip the copy when the target file already
 * exists.
 */
package com.dalnovex.ehome.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {

    public static void copyAssetFileToFileSystem(Context ctx, String sourceFilePathInAsset, String dstPath) {
        // Only the asset's last path segment is kept, so "fonts/a.ttf" copied to "/sdcard/x" lands
        // at "/sdcard/x/a.ttf"; an existing file there is overwritten.
        String filename = sourceFilePathInAsset.substring(sourceFilePathInAsset.lastIndexOf("/") + 1);
        String dstFilePathInFileSystem = dstPath + "/" + filename;
        OutputStream myOutput = null;
        InputStream in = null;
        try {
            in = ctx.getAssets().open(sourceFilePathInAsset);
            myOutput = new FileOutputStream(dstFilePathInFileSystem);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released even when reading or
            // writing fails.
            try {
                if(myOutput != null) {
                    myOutput.close();
                }
                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void makeFilePath(Context ctx, String filePath) throws IOException {
        String extPath = "/data/data/" + ctx.getPackageName() + File.separator;
        File file = new File(extPath + filePath);
        // An existing regular file is kept as it is, so a changed asset is not copied over it
        // again.
        if (file.exists() && file.isFile())// 如果该路径是已存在的文件
        {
            return;
        }
        InputStream myInput = ctx.getAssets().open(filePath);
        // filePath is used both as the asset name and as a path under the app data directory.
        // Parent folders must already exist.
        OutputStream myOutput = new FileOutputStream(extPath + filePath);
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * 文件拷贝
     *
     * @param oldPath
     * @param newPath
     */
    public static void copyFile(String oldPath, String newPath) {
        File dir = new File(oldPath);
        try {
            // A missing source is skipped with no message; an existing newPath is overwritten, and
            // any error is only printed.
            if (dir.exists()) {
                try (InputStream is = new FileInputStream(oldPath);
                     FileOutputStream os = new FileOutputStream(newPath)) {
                    byte[] buff = new byte[1444];
                    int read;
                    while ((read = is.read(buff)) != -1) {
                        os.write(buff, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹
     *
     * @param fullFilePath 需要删除文件夹的路径，例如：/mnt/sdcard/4
     */
    static public boolean deleteDirectory(String fullFilePath) {
        // Stays true for an empty directory, so that case goes straight to deleting the directory
        // itself.
        boolean flag = true;
        //如果fullFilePath不以文件分隔符结尾，自动添加文件分隔符
        if (!fullFilePath.endsWith(File.separator)) {
            fullFilePath = fullFilePath + File.separator;
        }
        File file = new File(fullFilePath);
        //如果不是目录或者文件不存在就直接返回true
        if (!file.exists() || !file.isDirectory()) {
            return true;
        }
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (flag == false) {
                    // The first child that cannot be deleted stops the loop, leaves the remaining
                    // children in place and makes the call return false.
                    break;
                }
            }
            //删除子目录（使用递归）
            else if (files[i].isDirectory()) {
                // Recursion goes depth first, emptying each subdirectory before deleting it.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (flag == false) {
                    break;
                }
            }
        }
        if (flag == false) {
            return false;
        }
        //删除当前自己的空目录
        if (file.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + fullFilePath + "成功！");
            return true;
        } else {
            return false;
        }
    }


    /**
     * 删除单个文件
     *
     * @param fullFileName 文件路径 如：/mnt/sdcard/4.mp4
     * @return
     */
    static private boolean deleteSingleFile(String fullFileName) {
        File singleFile = new File(fullFileName);
        if (singleFile.exists() && singleFile.isFile()) {
            if (singleFile.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + fullFileName + "成功！");
                return true;
            } else {
                return false;
            }
        }
        // A missing path or a directory counts as a failure here, unlike deleteDirectory, which
        // returns true for a missing path.
        return false;
    }

    /**
     * 根据路径获取文件名
     */
    static public String getFileName(String fullFilePath) {
        // Without any '/', lastIndexOf returns -1 and the whole string is returned.
        return fullFilePath.substring(fullFilePath.lastIndexOf('/') + 1);
    }

    static public void copyFileFromAsset(final Context context, String filename, String assetDir) throws IOException {

        File file = new File(assetDir);
        if (!file.exists()) {//如果文件夹不存在
            // mkdir creates only the last level, so assetDir's parent must already exist.
            file.mkdir();//创建文件夹
        }
        file = new File(assetDir, filename);
        // Any existing file, even one left by an earlier copy, ends the call without copying.
        if (file.exists()) {
            return;
        }
        // The empty file created here is deleted again if the copy fails, else it would count as
        // present on the next call.
        file.createNewFile();
        if (file.exists() == false) {
            return;
        }
        AssetManager assetManager = context.getAssets();
        // The asset is looked up by filename alone, at the root of the assets.
        try (InputStream inputStream = assetManager.open(filename);
             OutputStream out = new FileOutputStream(assetDir + File.separator + filename)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
        } catch (IOException e) {
            file.delete();
            // The exception is rethrown after cleanup so the caller still sees the failure.
            throw e;
        }
    }
}
