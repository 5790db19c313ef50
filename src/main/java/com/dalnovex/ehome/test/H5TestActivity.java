/*
 * Test screen for starting H5 apps through MPNebula, either from an offline package by app id and
 * page or from an online URL, and for reading or updating offline package versions through
 * H5AppUpdate. onCreate finds the views, refills the entry fields from DataStorage and then
 * attaches the click handlers, which need those views. Startup parameters come from the shared
 * Constant.metaJson, keyed first by app id and then by page. The offline launch saves its app id
 * and page to DataStorage and the online launch saves its URL, so these values reappear the next
 * time the screen opens.
 */
package com.dalnovex.ehome.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import com.zalreria.fpaas.security.DataStorage;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.constant.Constant;
import com.zalreria.fpaas.common.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class H5TestActivity extends Activity {

    private EditText offline_appid, offline_url, online_url, appid_version_box, appid_update_box;
    private Button offline_btn, online_btn, appid_version_btn, update_all, appid_updatealon_btn;
    /**
     * Page and app id read by getStartupParams. They keep these defaults until the offline button
     * copies the field texts over them.
     */
    private String url = "index.html";
    private String appid = "11001000";
    /**
     * Set only by isLogin, which copies Constant.metaJson into it. getStartupParams and the online
     * handler read Constant.metaJson directly instead.
     */
    private JSONObject metaJson;
    /**
     * Copies every entry of reverseParams into params, overwriting equal keys. params is changed
     * in place and returned; a null params is replaced by a new JSONObject, and a null reverseParams adds
     * nothing.
     */
    private JSONObject cover(JSONObject params, JSONObject reverseParams) {
        if (params == null)
            params = new JSONObject();

        if (reverseParams != null) {
            for (Map.Entry<String, Object> entry : reverseParams
                    .entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        return params;
    }

    /**
     * Looks up metaJson[appid][url] and returns its "startupParams" object as JSON text. For
     * example, with appid "11001000" and url "index.html" it returns
     * metaJson["11001000"]["index.html"]["startupParams"].
     */
    private String getStartupParams() {
        JSON param = null;
        JSONObject metaJson = Constant.metaJson;
        JSONObject app = null;
        // Any exception here, including a null Constant.metaJson, falls back to an empty JSONObject.
        try {
            app = metaJson.getJSONObject(appid).getJSONObject(url);
            // Reading "public" into a primitive boolean throws when the key is absent, so such a
            // page also ends with empty parameters.
            boolean b = app.getBoolean("public");
            param = app.getJSONObject("startupParams");
        } catch (Exception e) {
            param = new JSONObject();
        }

        // A page listed without startupParams starts with none.
        return param == null ? "{}" : param.toJSONString();
    }

    /**
     * The locals shadow the fields of the same names, hence the this-qualified setText calls. An
     * empty or missing saved value leaves the field as the layout set it.
     */
    private void init() {
        //自动载入离线包开始
        String offline_appid = DataStorage.getInstance().readKeyInfo("appid");
        String offline_url = DataStorage.getInstance().readKeyInfo("index");
        String online_url = DataStorage.getInstance().readKeyInfo("onlineurl");
        if (!StringUtil.isEmpty(offline_appid)) {
            this.offline_appid.setText(offline_appid);
        }

        if (!StringUtil.isEmpty(offline_url)) {
            this.offline_url.setText(offline_url);
        }
        if (!StringUtil.isEmpty(online_url)) {
            this.online_url.setText(online_url);
        }
    }

    private void initOnclick() {
        offline_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The fields are set before getStartupParams, which reads them.
                url = offline_url.getText().toString();
                appid = offline_appid.getText().toString();

                String params = getStartupParams();
                Bundle bundle = new Bundle();
                bundle.putString("startupParams", params);
                bundle.putString("url", url);
                MPNebula.startApp(appid, bundle);
                // Runs after startApp and stores the raw field texts, so init can show them again
                // later.
                insertAppData();
            }
        });

        online_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String onlineUrl = online_url.getText().toString();

                JSONObject metaJson = Constant.metaJson;
                if (metaJson != null) {
                    // The app id is the text after the last "/". A URL ending in "/apps/20000001"
                    // gives "20000001", a URL ending in "/" gives "", and text without any "/" is
                    // used whole.
                    String appId = TextUtils.isEmpty(onlineUrl) ? "" : onlineUrl.substring(onlineUrl.lastIndexOf("/") + 1);
                    JSONObject appMap;
                    // A missing key yields null here, which covers an unknown id and also the
                    // empty id.
                    if (metaJson.getJSONObject(appId) == null) {
                        appMap = new JSONObject();
                    } else {
                        appMap = metaJson.getJSONObject(appId).getJSONObject("index.html");
                    }
                    if (appMap == null) {
                        // The app is listed without an "index.html" entry.
                        appMap = new JSONObject();
                    }
                    resetParam(appMap);

                    Bundle bundle = new Bundle();
                    // Unlike the offline path, which passes only the "startupParams" sub-object,
                    // this passes the whole page entry as rewritten by resetParam.
                    bundle.putString("startupParams", appMap.toJSONString());

                    MPNebula.startUrl(onlineUrl, bundle);
                } else {
                    // Without metadata, the URL starts with no startup bundle.
                    MPNebula.startUrl(onlineUrl);
                }

                // The URL is saved whether or not metaJson was present, even when it is empty.
                DataStorage.getInstance().saveKeyInfo("onlineurl", online_url.getText().toString());
            }
        });

        appid_version_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appid = appid_version_box.getText().toString();
                // The toast shows whatever this returns, after a fixed prefix.
                String version = H5AppUpdate.getVersion(appid);
                ToastUtil.show(H5TestActivity.this, "离线包版本为：" + version);
            }
        });

        appid_updatealon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this box is trimmed. The version box above passes its text unchanged.
                String appid = appid_update_box.getText().toString().trim();
                H5AppUpdate.CheckAppVersion(H5TestActivity.this, appid, new H5AppUpdate.onLoadDataListen() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        ToastUtil.show(H5TestActivity.this, "更新失败");
                    }

                    @Override
                    public void onH5DownLoadFinish() {
                        // The success toast appears when the package download finishes.
                        ToastUtil.show(H5TestActivity.this, "更新成功");
                    }
                });
            }
        });

        update_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Must run after setContentView and before init and initOnclick, because both of them use
     * these fields.
     */
    private void initView() {
        offline_appid = (EditText) findViewById(R.id.offline_appid);
        offline_url = (EditText) findViewById(R.id.offline_url);
        online_url = (EditText) findViewById(R.id.online_url);
        appid_version_box = (EditText) findViewById(R.id.appid_version_box);
        appid_update_box = (EditText) findViewById(R.id.appid_update_box);

        offline_btn = (Button) findViewById(R.id.offline_btn);
        online_btn = (Button) findViewById(R.id.online_btn);
        appid_version_btn = (Button) findViewById(R.id.appid_version_btn);
        update_all = (Button) findViewById(R.id.update_all);
        appid_updatealon_btn = (Button) findViewById(R.id.appid_updatealon_btn);
    }

    private void insertAppData() {
        DataStorage.getInstance().saveKeyInfo("appid", offline_appid.getText().toString());
        DataStorage.getInstance().saveKeyInfo("index", offline_url.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_h5);

        initView();
        init();
        initOnclick();
    }



    /**
     * 根据navbar内容重设config
     */
    private void resetParam(JSONObject params) {
        if (params != null
                && (params.containsKey("navbar") || params.containsKey("config"))) {

            JSONObject navMap = params.getJSONObject("navbar");
            JSONObject configMap = params.getJSONObject("config");
            boolean showTitle = false;
            if (configMap != null) {
                showTitle = configMap.getBoolean("hasNavbar");
            }

            if (navMap != null) {
                // The title bar shows only when config.hasNavbar is true and navbar.showTitleBar
                // equals "YES" ignoring case. For example, hasNavbar true with showTitleBar "yes"
                // gives true, and hasNavbar true with "NO" gives false. Without a navbar the value
                // of hasNavbar stands.
                if (showTitle
                        && "YES"
                        .equalsIgnoreCase(navMap.getString("showTitleBar")))
                    showTitle = true;
                else
                    showTitle = false;

                params.putAll(navMap);
                if (navMap.containsKey("bgColor")) {
                    params.put("barBackgroundColor", navMap.getString("bgColor"));
                }
            }

            // Written after putAll, so this boolean replaces any showTitleBar string copied from
            // navbar.
            params.put("showTitleBar", showTitle);

            LogUtil.d("resetParam:" + params.toString());
        }
    }

    /**
     * 返回该页面配置中的 public 标记；metaJson 为空时返回 true
     */
    public boolean isLogin(String url, String appid) {
        boolean b = false;
        // Refreshes the metaJson field from the shared constant on every call.
        metaJson = Constant.metaJson;
        JSONObject app = new JSONObject();
        JSONObject param = new JSONObject();
        if (metaJson == null) {
            return true;
        }

        // Only JSONException is caught; it leaves the result false. Other exceptions reach the caller.
        try {
            app = metaJson.getJSONObject(appid);
            param = app.getJSONObject(url);
            b = param.getBoolean("public");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return b;
    }

}
