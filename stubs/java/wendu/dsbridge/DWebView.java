// Stand-in for DSBridge-Android's wendu.dsbridge.DWebView (not served), a WebView with a two-way
// JavaScript bridge. Page to native: the page calls
//   _dsbridge.call("[namespace.]method", JSON.stringify({data: arg, _dscbstub: "callbackName"}))
// and the registered object's @JavascriptInterface method(Object data, CompletionHandler handler)
// runs; handler.complete(value) calls window.callbackName(value) in the page.
// Native to page: callHandler(name, args, onReturnValue) calls window[name](...args) and hands the
// function's return value to onReturnValue.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    private String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            int dot = methodName.lastIndexOf('.');
            Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
            if (target == null) {
                return ret.put("code", -1).put("data", "no object for " + methodName).toString();
            }
            // This stub finds only methods taking (Object, CompletionHandler); DSBridge also calls
            // synchronous @JavascriptInterface methods that take just (Object) and sends their
            // return value back as the call's result.
            Method method = target.getClass().getMethod(methodName.substring(dot + 1), Object.class, CompletionHandler.class);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                return ret.put("code", -1).put("data", "not a @JavascriptInterface method: " + methodName).toString();
            }
            JSONObject args = new JSONObject(argStr == null ? "{}" : argStr);
            Object data = args.isNull("data") ? null : args.get("data");
            final String callback = args.optString("_dscbstub", null);
            method.invoke(target, data, new CompletionHandler<Object>() {
                @Override
                public void complete(Object retValue) {
                    if (callback != null) {
                        evaluate("window." + callback + "&&window." + callback + "(" + new JSONArray().put(retValue).toString() + "[0])");
                    }
                }
            });
            return ret.put("code", 0).toString();
        } catch (Exception e) {
            return "{\"code\":-1,\"data\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        JSONArray params = new JSONArray();
        for (Object arg : args == null ? new Object[0] : args) {
            params.put(arg);
        }
        // This stub calls the window function at once; DSBridge calls only handlers the page
        // registered through dsBridge.register and holds back calls made before the page's bridge
        // is ready.
        final String js = "window." + method + ".apply(window," + params + ")";
        mainHandler.post(() -> evaluateJavascript(js, value -> {
            if (handler == null) {
                return;
            }
            try {
                Object result = value == null ? null : new JSONArray("[" + value + "]").get(0);
                handler.onValue((T) (result == JSONObject.NULL ? null : result));
            } catch (Exception e) {
                handler.onValue((T) value);
            }
        }));
    }

    private void evaluate(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }
}
