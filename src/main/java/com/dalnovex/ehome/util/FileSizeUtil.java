/*
 * Reports a plain file's size in megabytes with two decimals. getFileOrFilesSize gets the byte
 * count from getFileSize and converts it with FormetFileSize, using 0 for directories and when
 * reading fails.
 */
package com.dalnovex.ehome.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.blankj.utilcode.constant.MemoryConstants;

import org.xutils.common.util.LogUtil;

/**
 * 文件大小工具
 * 
 */
public class FileSizeUtil {

    /**
     * 将文件大小变成人们常用的方式，以MB为单位
     * 
     * @param fileS
     *            文件大小
     * @return 两位小数单位MB
     */
    private static double FormetFileSize(long fileS) {
        // Locale.US fixes the decimal separator as '.', which Double.valueOf needs to parse the
        // formatted text back; for example 1572864 bytes over a 1048576-byte MB gives 1.5,
        // formatted as 1.50 and returned as 1.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = Double.valueOf(df.format((double) fileS / MemoryConstants.MB));
        LogUtil.w("fileSize = " + fileSizeLong);
        return fileSizeLong;
    }

    /**
     * 取得文件大小
     * 
     * @param path
     * @return
     */
    public static double getFileOrFilesSize(String path){
        File file = new File(path);
        long blockSize = 0;
        try {
            if (!file.isDirectory()) {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("获取文件大小 = " + "失败");
        }
        return FormetFileSize(blockSize);
    }

    /**
     * 取得文件大小
     * 
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            // The byte count is taken from the stream's available() value.
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            LogUtil.w("获取文件大小 = " + "文件不存在!");
        }
        return size;
    }
}
