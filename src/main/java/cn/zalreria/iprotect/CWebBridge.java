/*
 * Exposes a set of named secure keyboards to page JavaScript in a WebView. initialBridge registers
 * this object with the WebView. The page then calls createKeyboard to build a KeyboardEntry for a
 * name. Almost every other method looks that name up in the shared entries map and forwards to the
 * entry's native plugin, returning a fixed fallback value when the name is unknown. Showing and
 * hiding are posted to the UI thread as ShowKeyboardTask and HideKeyboardTask runnables, and
 * setStateCallback pushes keyboard state back into the page by loading a javascript: URL.
 */
package cn.zalreria.iprotect;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.utils.ActivityUtils;
import cn.zalreria.iprotect.utils.AlgUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 安全网页键盘JavaScript接口类
 *
 */
public class CWebBridge {

    /**
     * Set by initialBridge and read by the state callback built in setStateCallback, so
     * initialBridge must run before any keyboard reports state.
     */
    public WebView webView;

    /**
     * Keyed by the name given to createKeyboard, which keeps at most eight entries. Each lookup
     * below scans the key set with equals, so a null or unknown name finds nothing and the method
     * returns its fallback.
     */
    public HashMap<String, KeyboardEntry> entries = new HashMap<String, KeyboardEntry>();

    /**
     * Passed to every new KeyboardEntry and used to reach the current activity when a state
     * callback must run on the UI thread.
     */
    public Context context;

    public CWebBridge(Context ctx) {
        super();
        this.context = ctx;
    }

    /**
     * 初始化桥接对象
     *
     * @param wv 安全键盘所在的ＷebView组件实例
     */
    public void initialBridge(final WebView wv) {
        webView = wv;
        try {
            // Calls WebView.addJavascriptInterface through reflection, exposing this object to the
            // page as "CWebBridge". If reflection fails, the stack trace is printed and the page
            // gets no bridge, but webView is still set.
            WebView.class.getMethod("add" + "Javascript" + "Interface", Object.class, String.class).invoke(wv, this, CWebBridge.class.getSimpleName());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最后的错误信息
     *
     * @param name 键盘名称
     * @return 错误信息
     */
    @JavascriptInterface
    public String lastError(String name) {
        // The same look-up-then-forward pattern, each with its own fallback value, repeats in the
        // methods below; here an unknown name gives null.
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                return entry.plugin.lastError();
            }
        }

        return null;
    }

    /**
     * 获取加密文本
     * 
     * @param input     明文
     * @param key 密钥
     * @param mode      模式
     * @param padding   填充方式
     * @return 密文，失败时返回null
     */
    @JavascriptInterface
    public String getCipherText(String input, String key, String IV,String mode, String padding) {
        StringBuffer cipherText = new StringBuffer();
        // AlgUtils writes into the buffer and returns 0 on success; any other status gives null
        // rather than whatever the buffer holds.
        return AlgUtils.getCipherText(input, key, IV,mode, padding, cipherText) == 0 ? cipherText.toString() : null;
    }

    /**
     * 获取加密文本
     *
     * @param name [in] 对应密码键盘中名字
     * @param salt 随机数
     * @return 密文
     */
    @JavascriptInterface
    public String getValue(String name, String salt) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {

                KeyboardEntry entry = entries.get(str);
                return entry.plugin.getCiphertext(salt);
            }
        }
        return null;
    }

    /**
     * 获取PIN加密文本
     *
     * @param salt [in] 随机数
     * @param name [in] 对应密码键盘中名字
     * @return 密文
     */
    @JavascriptInterface
    public String getPinValue(String name, String salt) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {

                KeyboardEntry entry = entries.get(str);

                return entry.plugin.getPinCiphertext(salt);
            }
        }
        return null;
    }

    @JavascriptInterface
    public String getMeasureValue(String name) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                return entry.plugin.getMeasureValue();
            }
        }
        return null;
    }

    /***
     *  验证密码
     * @return 校验结果，未找到对应键盘时返回-1
     */
    @JavascriptInterface
    public short verify(String name) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                // A missing keyboard gives -1; otherwise the plugin's own result is passed through
                // unchanged.
                return entry.plugin.verify();
            }
        }

        return -1;
    }

    /**
     * 清空对应内存明文
     */
    @JavascriptInterface
    public void clear(String name) {

        // There is no break, but map keys are unique, so at most one entry matches; the setters
        // below rely on the same fact.
        for (String str : entries.keySet()) {
            if (str.equals(name)) {

                KeyboardEntry entry = entries.get(str);
                entry.plugin.clearPlaintext();
            }
        }
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    @JavascriptInterface
    public long getVersion(String name) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {

                KeyboardEntry entry = entries.get(str);
                return entry.plugin.getVersion();
            }
        }
        return 0;
    }

    /**
     * 设置接口安全控件的接受规则
     */
    @JavascriptInterface
    public void setAccepts(String name, String accepts){
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setAccepts(accepts);
            }
        }
    }

    /**
     * 获取内存明文长度.
     *
     * @param name 绑定键盘名
     * @return 当前获取时间的激活焦点键盘明文长度
     */
    @JavascriptInterface
    public short getLength(String name) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                // An unknown name returns 0, the same value an empty keyboard gives.
                return entry.plugin.getPlaitextLen();
            }
        }

        return 0;
    }

    /**
     * 获取当前对应所绑定面板的复杂度
     *
     * @param name 绑定键盘名
     * @return 字符形式的复杂度，未找到对应键盘时返回'W'
     */
    @JavascriptInterface
    public char getComplexDegree(String name) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {

                KeyboardEntry entry = entries.get(str);
                return entry.plugin.getComplexDegree();
            }
        }

        return 'W';
    }

    /**
     * 设置接口安全控件的复杂度最小长度
     *
     * @param minLen 最小长度
     */
    @JavascriptInterface
    public void setMinLength(String name, short minLen) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setMinLength(minLen);
            }
        }
    }

    @JavascriptInterface
    public void setKeyboardType(String name, short aType) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setKbdType(aType);
                // Type 1 also turns on pop mode; other types leave pop mode as it was.
                if (1 == aType)
                    entry.plugin.setPopMode(true);
            }
        }
    }

    /**
     * 设置接口安全控件的最大输入长度
     *
     * @param maxLen 最大长度
     */
    @JavascriptInterface
    public void setMaxLength(String name, short maxLen) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setMaxLength(maxLen);
            }
        }
    }

    @JavascriptInterface
    public void setKeyboardRandom(String name, short bRandom) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                // Only 0 turns randomization off; any other value, for example 2, turns it on.
                if (bRandom == 0)
                    entry.plugin.setKbdRandom(false);
                else
                    entry.plugin.setKbdRandom(true);
            }
        }
    }

    /**
     * 设置键盘随机
     *
     * @param keyboardRandom 是否键盘随机
     */
    @JavascriptInterface
    public void setKeyboardRandom(String name, boolean keyboardRandom) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setKbdRandom(keyboardRandom);
            }
        }
    }

    /**
     * 设置指定键盘显示震动
     */
    @JavascriptInterface
    public void setVibrator(String name, boolean kbdVibrator) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                // The flag is stored in the entry's attributes as well as given to the plugin, so
                // both hold the same value.
                entry.attributes.kbdVibrator = kbdVibrator;
                entry.plugin.setKbdVibrator(kbdVibrator);
            }
        }
    }

    @JavascriptInterface
    public void setZoomOut(String name, float widthRate, float heightRate) {

        // 缩放不做处理
        for (String str : entries.keySet()) {
        }
    }

    @JavascriptInterface
    public void setKeyboardView(String name, short fontSize) {

        for (String str : entries.keySet()) {
        }
    }

    /**
     * 设置键盘样式
     */
    @JavascriptInterface
    public void setKeyboardStyle(String name, short kbtype) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setKbdStyle(kbtype);
            }
        }
    }

    /**
     * 设置输入完成后的键盘处理模式
     *
     * @param mode 模式
     */
    @JavascriptInterface
    public void setFinishMode(String name, short mode) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setFinishMode(mode);
            }
        }
    }

    /**
     * 设置接口安全控件的键盘模式
     *
     * @param mode 需要设置密码键盘的模式
     */
    @JavascriptInterface
    public void setSoftkbdMode(String name, short mode) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setKbdMode(mode);
            }
        }
    }

    /**
     * 配置加密内容的形态
     *
     * @param contentTypeNum 加密内容的形态
     */
    @JavascriptInterface
    public void setContentType(String name, int contentTypeNum) {

        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setContentType(contentTypeNum);
            }
        }
    }

    /**
     * 配置算法内容
     *
     * @param codeNumber 加密内容的算法类型
     */
    @JavascriptInterface
    public void setAlgorithmCode(String name, String codeNumber) {

        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setAlgorithmCode(codeNumber);
            }
        }
    }

    /**
     * 设置敏感词库
     *
     * @param filter 接口安全控件的敏感词库
     */
    @JavascriptInterface
    public void setDictionaryFilter(String name, String filter) {

        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.setDictionaryFilter(filter);
            }
        }
    }


    /**
     * 创建键盘页面
     */
    @JavascriptInterface
    public boolean createKeyboard(String name) {
        // Null and empty names are refused, so every entry has a usable key.
        if (null == name || name.length() == 0)
            return false;
        // Re-creating an existing name destroys the old plugin and replaces the entry. The break
        // right after the removal is required, because advancing a HashMap iterator after removing
        // from the map throws ConcurrentModificationException.
        for (String n : entries.keySet()) {
            if (n.equals(name)) {
                entries.remove(name).plugin.destroy();
                break;
            }
        }
        // With eight entries already present, the first key from the HashMap iterator is destroyed
        // and removed. HashMap order is unspecified, so this is not necessarily the oldest:
        // creating a ninth name evicts whichever of the eight comes first.
        if (entries.size() >= 8) {
            // remove one entry to limit the cache size
            Map.Entry<String, KeyboardEntry> e = entries.entrySet().iterator().next();
            String k = e.getKey();
            entries.remove(k).plugin.destroy();
        }
        entries.put(name, new KeyboardEntry(this.context, name));
        return true;
    }

    /**
     * 删除键盘页面
     */
    @JavascriptInterface
    public void destroyKeyboard(String name) {
        // The plugin is destroyed before the entry leaves the map; the break is needed for the
        // same iteration reason as in createKeyboard.
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                entry.plugin.destroy();
                entries.remove(name);
                break;
            }
        }
    }

    /**
     * 显示绑定到指定密码安全键盘
     */
    @JavascriptInterface
    public void showCKeyboard(String name) {
        // Every other entry gets a hide task and only the named one a show task, so an unknown
        // name hides them all. JavaScript-interface calls arrive off the UI thread, so both tasks
        // go through runOnUiThread.
        for (String str : entries.keySet()) {
            KeyboardEntry entry = entries.get(str);
            if (!str.equals(name)) {
                ActivityUtils.getCurrentActivity(entry.context).runOnUiThread(new HideKeyboardTask(entry));
                continue;
            }
            ActivityUtils.getCurrentActivity(entry.context).runOnUiThread(new ShowKeyboardTask(entry));

        }
    }

    /**
     * 隐藏绑定到指定密码安全键盘
     */
    @JavascriptInterface
    public void hideCKeyboard(String name) {

        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                ActivityUtils.getCurrentActivity(entry.context).runOnUiThread(new HideKeyboardTask(entry));
            }
        }
    }

    @JavascriptInterface
    @Deprecated
    public boolean publicKeyAppModulus(String name, String modulus) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                return entry.plugin.publicKeyAppModulus(modulus);
            }
        }
        return false;
    }

    @JavascriptInterface
    @Deprecated
    public boolean publicKeyECC(String name, String modx, String mody) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                return entry.plugin.publicKeyECC(modx, mody);
            }
        }
        return false;
    }

    @JavascriptInterface
    @Deprecated
    public boolean publicKeyModulus(String name, String modulus) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);
                return entry.plugin.publicKeyModulus(modulus);
            }
        }
        return false;
    }

    @JavascriptInterface
    public boolean setPublicKey(String name,String appkey,String derivekey) {
        for (String str : entries.keySet()) {
            if (str.equals(name)) {
                KeyboardEntry entry = entries.get(str);

                // Delegates to the entry overload below, which checks and splits both key strings.
                return setPublicKey(entry, appkey,derivekey);
            }
        }
        return false;
    }

    /**
     * 注册状态回调,适配不同H5语法的框架
     * 如：Vue、Jquery、React
     */
    @JavascriptInterface
    public void setStateCallback(String name, final String function) {
        for (String n : entries.keySet()) {
            if (n.equals(name)) {
                KeyboardEntry entry = entries.get(n);

                // The callback evaluates function(name, content, length) in the page. Name and
                // content go through escapeJsString so they stay inside their quoted literals,
                // while the function name and the numeric length are inserted as given. The state
                // parameter named function shadows the outer one.
                CWebStateCallback callback = new CWebStateCallback() {
                    @Override
                    public void state(final String function, final String name, final String content, final int length) {
                        // loadUrl is posted to the UI thread through the activity found from the
                        // bridge's context.
                        ActivityUtils.getCurrentActivity(context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + function + "('" + escapeJsString(name) + "','" + escapeJsString(content) + "'," + length + ")");
                            }
                        });
                    }
                };
                // Only the first matching entry is wired before returning.
                entry.keyboard.setCWebCallback(callback, function);
                return;
            }
        }
    }

    private static String escapeJsString(String s) {
        if (s == null)
            return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Sets the app key and, if present, the derive key on the entry's plugin. The plugin's return
     * values are ignored, so false only means a key string failed the checks here.
     */
    public boolean setPublicKey(KeyboardEntry entry,String appkey,String derivekey) {
        if (TextUtils.isEmpty(appkey)) // 参数非法
            return false;   //密钥不能为空

        // A 130-character app key must start with "04"; those two characters are dropped and the
        // remaining 128 are passed on. Any other 130-character value is rejected before anything
        // is set.
        if (appkey.length() == 130) { // 04加公钥
            if (appkey.charAt(0) == '0' && appkey.charAt(1) == '4') {
                String mod = appkey.substring(2);
                entry.plugin.publicKeyAppModulus(mod);
            } else
                return false;
        } else if (appkey.length() == 128) { // 无04标识位
            // 128 characters, and every length other than 130, are passed unchanged.
            entry.plugin.publicKeyAppModulus(appkey);
        } else {
            entry.plugin.publicKeyAppModulus(appkey);
        }

        // The derive key is optional; the app key alone counts as success.
        if (TextUtils.isEmpty(derivekey)) {
            return true;
        }
        // ECC公钥设置
        int eccLen = derivekey.length();
        // A 128-character derive key is split into halves: X is characters 0–63 and Y is
        // characters 64–127.
        if (eccLen == 128) {
            String modx = derivekey.substring(0, 64);
            String mody = derivekey.substring(64, 128);
            entry.plugin.publicKeyECC(modx, mody);
        } else if (eccLen == 130) {
            // With a leading "04", X is characters 2–65 and Y is characters 66–129. A
            // 130-character key without "04" returns false, but the app key set above stays
            // applied.
            if (derivekey.charAt(0) == '0' && derivekey.charAt(1) == '4') {
                String modx = derivekey.substring(2, 66);
                String mody = derivekey.substring(66, 130);
                entry.plugin.publicKeyECC(modx, mody);
            } else
                return false;
        } else {
            // Any other length goes to publicKeyModulus instead of the ECC path.
            entry.plugin.publicKeyModulus(derivekey);
        }

        return true;
    }

}
