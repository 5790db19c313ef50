/*
 * Finds configuration files in the assets subdirectory named by EnvBuildConfig.CONFIG_LOCATION and
 * returns their contents. getJson returns the first file ending in .json or .cfg as a single
 * string, and getProperties loads the first .properties file. Each public reader first calls its
 * private name finder and returns null when nothing matches. When more than one file matches, the
 * order from AssetManager.list decides which one is used. IOExceptions are printed and not
 * rethrown, so callers see null, an empty value or partial content instead of an exception.
 */
package com.zalreria.fpaas.common.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AppConfigFileReader {
    /**
     * 从assets的config目录中读取json文件
     *
     * @param context 上下文
     * @return string json
     */
    public static String getJson(Context context) {
        // With no matching file name the method returns null without opening anything. Callers can
        // therefore tell "no file" (null) from "read failed" (empty string).
        String jsonFileName = getJsonFileName(context);
        if(StringUtil.isEmpty(jsonFileName)){
            return null;
        }

        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            AssetManager assets = context.getAssets();
            // readLine drops line terminators, so lines are concatenated with no separator. This
            // suits JSON but merges lines in any other text format.
            bufferedReader = new BufferedReader(new InputStreamReader(assets.open(EnvBuildConfig.CONFIG_LOCATION + "/" + jsonFileName)));
            while ((line = bufferedReader.readLine())!= null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the open fails this is "", and if a read fails part way it holds only the lines read
        // so far.
        return stringBuilder.toString();
    }

    /**
     * 获取assets的config目录中json或cfg文件名称
     *
     * @param context 上下文
     */
    private static String getJsonFileName(Context context) {
        try {
            // list returns bare names relative to the directory, which is why the readers join
            // CONFIG_LOCATION and the name with "/".
            String[] configFileNames = context.getApplicationContext().getAssets().list(EnvBuildConfig.CONFIG_LOCATION);
            if (configFileNames == null || configFileNames.length == 0) {
                return null;
            }
            // The first name matching either extension wins, so a .cfg listed before a .json is
            // the one that gets read.
            for (String fileName : configFileNames) {
                if (fileName.endsWith(".json") || fileName.endsWith(".cfg")) {
                    return fileName;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从assets的config目录中读取properties文件
     *
     * @param context 上下文
     * @return Properties
     */
    public static Properties getProperties(Context context) {
        // Returns null when no .properties asset exists, but an empty or partly filled Properties
        // object when loading throws.
        Properties properties = new Properties();
        String jsonFileName = getPropertiesFileName(context);
        if(StringUtil.isEmpty(jsonFileName)){
            return null;
        }

        try {
            InputStream inputStream = context.getAssets().open(EnvBuildConfig.CONFIG_LOCATION + "/" + jsonFileName);
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 获取assets的config目录中properties文件名称
     *
     * @param context 上下文
     */
    private static String getPropertiesFileName(Context context) {
        try {
            String[] configFileNames = context.getApplicationContext().getAssets().list(EnvBuildConfig.CONFIG_LOCATION);
            if (configFileNames == null || configFileNames.length == 0) {
                return null;
            }
            for (String fileName : configFileNames) {
                if (fileName.endsWith(".properties")) {
                    return fileName;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
