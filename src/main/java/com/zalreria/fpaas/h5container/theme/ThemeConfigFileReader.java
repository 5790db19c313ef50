/*
 * Reads the theme configuration bundled in assets/themeconfig. getJson and getProperties each pick
 * the first matching file name in the order AssetManager.list returns, then read it: JSON as text,
 * properties into a Properties object.
 */
package com.zalreria.fpaas.h5container.theme;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalreria.fpaas.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ThemeConfigFileReader {

    private static String CONFIG_LOCATION = "themeconfig";

    /**
     * Lines are joined without newlines. No matching file gives null, and a read error gives
     * whatever text was read before it, possibly "".
     */
    public static String getJson(Context mcontext){
        String fileName = getJsonFileName(mcontext);
        if(StringUtil.isEmpty(fileName)){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager=mcontext.getAssets();
            BufferedReader br= new BufferedReader(new InputStreamReader(assetManager.open(CONFIG_LOCATION+"/"+fileName)));
            String line;
            while ((line=br.readLine())!=null) {
                stringBuilder.append(line);
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        return  stringBuilder.toString();
    }

    /**
     * Accepts ".json" or ".cfg", so a ".cfg" file listed earlier than a ".json" file is the one
     * used.
     */
    private static String getJsonFileName(Context mcontext) {

        String[] fileName ;
        try{
            AssetManager assetManager = mcontext.getApplicationContext().getAssets();
            fileName = assetManager.list(CONFIG_LOCATION);
            if (fileName == null || fileName.length == 0) {
                return null;
            }
            for (String name : fileName) {
                if (name.endsWith(".json") || name.endsWith(".cfg")) {
                    return name;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No ".properties" file gives null. A load error gives a Properties object that may be empty
     * or partly filled.
     */
    public static Properties getProperties(Context context) {
        Properties props = new Properties();
        String name = getPropertiesFileName(context);
        if(StringUtil.isEmpty(name)){
            return null;
        }
        try {
            //读取属性文件
            InputStream in =context.getAssets().open(CONFIG_LOCATION+"/"+name);
            props.load(in); //加载属性列表

        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }

    private static String getPropertiesFileName(Context mcontext) {

        String[] fileName ;
        try{
            AssetManager assetManager = mcontext.getApplicationContext().getAssets();
            fileName = assetManager.list(CONFIG_LOCATION);
            if (fileName == null || fileName.length == 0) {
                return null;
            }
            for (String name : fileName) {
                if (name.endsWith(".properties")) {
                    return name;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
