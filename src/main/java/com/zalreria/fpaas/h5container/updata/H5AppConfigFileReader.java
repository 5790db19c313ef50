/*
 * Finds configuration files bundled under the assets directory h5config and returns their
 * contents. getJson and getProperties each first ask a private lookup to list that directory
 * through the application context's AssetManager and pick a file name by extension. They then open
 * that file through the given context's assets. When no matching name is found, both return null.
 */
package com.zalreria.fpaas.h5container.updata;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalreria.fpaas.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class H5AppConfigFileReader {

    /**
     * Asset subdirectory that both name lookups list, and that both readers put in front of the
     * chosen file name.
     */
    private static String CONFIG_LOCATION = "h5config";

    /**
     * 从assets/h5config目录中读取json配置信息并返回，找不到配置文件时返回null
     */
    public static String getJson(Context context) {

        String jsonFileName = getJsonFileName(context);
        // Null or empty means the directory could not be listed, was empty, or held no .json or
        // .cfg file.
        if (StringUtil.isEmpty(jsonFileName)) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        try {
            //读取标签json
            AssetManager assets = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assets.open(CONFIG_LOCATION + "/" + jsonFileName)));
            String line;
            // Lines are joined with no separator, so a file holding {, "a":1 and } on three lines
            // comes back as {"a":1}.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the text read so far is returned, which may be an empty string rather
        // than null.
        return stringBuilder.toString();
    }


    /**
     * 获取标签配置文件json名称
     */
    private static String getJsonFileName(Context context) {
        String jsonFileName = null;
        try {
            AssetManager assets = context.getApplicationContext().getAssets();
            String[] fileNames = assets.list(CONFIG_LOCATION);
            if (fileNames == null || fileNames.length == 0) {
                return null;
            }
            // File order comes from AssetManager.list, and the first name ending in .json or .cfg
            // wins; with a.json and b.cfg both present, only one of them is read.
            for (String fileName : fileNames) {
                if (fileName.endsWith(".json") || fileName.endsWith(".cfg")) {
                    jsonFileName = fileName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonFileName;
    }

    /**
     * 从assets/h5config目录中读取properties配置信息并返回，找不到配置文件时返回null
     */
    public static Properties getProperties(Context context) {
        Properties prop = new Properties();
        String propFileName = getPropertiesFileName(context);
        if (StringUtil.isEmpty(propFileName)) {
            return null;
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(CONFIG_LOCATION + "/" + propFileName);
            prop.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening or loading fails, the Properties object is still returned, holding whatever
        // keys were loaded (possibly none), so the caller gets an empty object rather than null.
        return prop;
    }


    /**
     * 获取标签属性配置文件名称
     */
    private static String getPropertiesFileName(Context context) {
        String propFileName = null;
        try {
            AssetManager assets = context.getApplicationContext().getAssets();
            String[] fileNames = assets.list(CONFIG_LOCATION);
            if (fileNames == null || fileNames.length == 0) {
                return null;
            }
            for (String fileName : fileNames) {
                // Only the first .properties name in list order is used.
                if (fileName.endsWith(".properties")) {
                    propFileName = fileName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return propFileName;
    }


}
