package com.dalnovex.ehome.provider;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovex.ehome.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginInterceptCallBackTest {

    /** A page opened with a query gets the meta of its page; its own params win over the meta's. */
    @Test
    public void pushWindowMergesThePageMetaIntoTheParams() {
        Constant.metaJson = JSON.parseObject("{\"20000000\":{\"detail.html\":{\"title\":\"详情\",\"a\":0}}}");
        String args = new PluginInterceptCallBack().modifyArgs(null, null, "1", "pushWindow",
                "{\"appId\":\"20000000\",\"url\":\"detail.html?id=7\",\"param\":{\"a\":1}}", null);
        JSONObject param = JSON.parseObject(args).getJSONObject("param");
        assertEquals("详情", param.getString("title"));
        assertEquals(1, param.getIntValue("a"));
    }

    /** A startApp with no param, or a param without a page url, passes its args through. */
    @Test
    public void startAppWithoutAPageUrlPassesItsArgsThrough() {
        Constant.metaJson = JSON.parseObject("{\"20000000\":{\"index.html\":{\"title\":\"首页\"}}}");
        for (String args : new String[]{"{\"appId\":\"20000000\"}", "{\"appId\":\"20000000\",\"param\":{\"a\":1}}"}) {
            assertEquals(JSON.parseObject(args), JSON.parseObject(
                    new PluginInterceptCallBack().modifyArgs(null, null, "1", "startApp", args, null)));
        }
    }
}
