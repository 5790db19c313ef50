package com.dalnovex.ehome.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalreria.fpaas.common.utils.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import com.zalreria.fpaas.security.DataStorage;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.constant.Constant;
import com.dalnovex.ehome.util.ToastUtil;

import f.a.a.a_2;
import f.a.a.d_2;
import f.a.a.e_2;

import java.util.Map;

public class H5TestActivity extends Activity {

    private EditText offline_appid, offline_url, online_url, appid_version_box, appid_update_box;
    private Button offline_btn, online_btn, appid_version_btn, update_all, appid_updatealon_btn;
    private String url = "index.html";
    private String appid = "11001000";
    private e_2 metaJson;
    /**
     * Copies every entry of reverseParams into params, overwriting equal keys. params is changed
     * in place and returned; a null params is replaced by a new e_2, and a null reverseParams adds
     * nothing.
     */
    private e_2 cover(e_2 params, e_2 reverseParams) {
        if (params == null)
            params = new e_2();

        if (reverseParams != null) {
            for (Map.Entry<String, Object> entry : reverseParams
                    .entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        return params;
    }

    /**
     * Reads the fields appid and url, so callers must set them first.
     */
    private String getParams_2() {
        a_2 param = null;
        e_2 metaJson = Constant.metaJson;
        e_2 param2 = new e_2();
        e_2 param1 = new e_2();
        e_2 app = null;
        // Any exception here, including a null Constant.metaJson, falls back to an empty e_2.
        try {
            app = metaJson.t1(appid).t1(url);
            boolean b = app.f1("public");
            param = app.t1("startupParams");
        } catch (Exception e) {
            param = new e_2();
        }

        return param.g();
    }

    /**
     * Refills the inputs from the keys written by insertAppData and the online button; empty
     * stored values leave the field as laid out.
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
                // The fields are set before getParams_2, which reads them.
                url = offline_url.getText().toString();
                appid = offline_appid.getText().toString();

                String params = getParams_2();
                Bundle bundle = new Bundle();
                bundle.putString("startupParams", params);
                bundle.putString("url", url);
                MPNebula.startApp(appid, bundle);
                insertAppData();
            }
        });

        online_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String onlineUrl = online_url.getText().toString();

                e_2 metaJson = Constant.metaJson;
                if (metaJson != null) {
                    // The app id is the text after the last slash: "…/app/20000000" gives
                    // "20000000"; with no slash the whole text is used.
                    String appId = TextUtils.isEmpty(onlineUrl) ? "" : onlineUrl.substring(onlineUrl.lastIndexOf("/") + 1);
                    e_2 appMap;
                    if (metaJson.t1(appId) == null) {
                        appMap = new e_2();
                    } else {
                        appMap = metaJson.t1(appId).t1("index.html");
                    }
                    // Changes appMap in place before it is turned into startupParams.
                    resetParam(appMap);

                    Bundle bundle = new Bundle();
                    bundle.putString("startupParams", appMap.g());

                    MPNebula.startUrl(onlineUrl, bundle);
                } else {
                    MPNebula.startUrl(onlineUrl);
                }

                // Saved on every tap, empty text included; init then leaves the field blank.
                DataStorage.getInstance().saveKeyInfo("onlineurl", online_url.getText().toString());
            }
        });

        appid_version_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appid = appid_version_box.getText().toString();
                String vcersion = H5AppUpdate.getVersion(appid);
                ToastUtil.show(H5TestActivity.this, "离线包版本为：" + vcersion);
            }
        });

        appid_updatealon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // initView must run first: init and initOnclick use the fields it assigns.
        initView();
        init();
        initOnclick();
    }



    /**
     * 根据navbar内容重设config
     */
    private void resetParam(e_2 params) {
        // Runs only when navbar or config is present; otherwise params stays unchanged.
        if (params != null
                && (params.containsKey("navbar") || params.containsKey("config"))) {

            e_2 navMap = params.t1("navbar");
            e_2 configMap = params.t1("config");
            boolean showTitle = false;
            if (configMap != null) {
                showTitle = configMap.f1("hasNavbar");
            }

            if (navMap != null) {
                // The title bar shows only when config.hasNavbar is true and navbar.showTitleBar
                // is "YES" in any case; without navbar, hasNavbar alone decides.
                if (showTitle
                        && "YES"
                        .equalsIgnoreCase(navMap.C1("showTitleBar")))
                    showTitle = true;
                else
                    showTitle = false;

                // Navbar keys are lifted to the top level, overwriting keys of the same name.
                params.putAll(navMap);
                if (navMap.containsKey("bgColor")) {
                    params.put("barBackgroundColor", navMap.C1("bgColor"));
                }
            }

            // Written after putAll, so this boolean replaces any showTitleBar copied from navbar.
            params.put("showTitleBar", showTitle);

            LogUtil.d("resetParam:" + params.toString());
        }
    }

    /**
     * 返回该页面配置中的 public 标记；metaJson 为空时返回 true
     */
    public boolean isLogin(String url, String appid) {
        boolean b = false;
        // Also overwrites the metaJson field with the shared value.
        metaJson = Constant.metaJson;
        e_2 app = new e_2();
        e_2 param = new e_2();
        if (metaJson == null) {
            return true;
        }

        // Only d_2 is caught; it leaves the result false. Other exceptions reach the caller.
        try {
            app = metaJson.t1(appid);
            param = app.t1(url);
            b = param.f1("public");
        } catch (d_2 e) {
            e.printStackTrace();
        }

        return b;
    }

}
