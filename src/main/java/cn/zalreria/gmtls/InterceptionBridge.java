package cn.zalreria.gmtls;

import android.webkit.JavascriptInterface;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page bridge "interception": www/interceptheader.js hands it the body of a request or the
 * fields of a form just before the page sends them, because a WebView does not give a request's
 * body to shouldInterceptRequest. The owner then sends that body itself.
 */
public class InterceptionBridge {

    /** The script tag that processHtml puts into pages; the asset host serves assets/www. */
    public static final String SCRIPT_TAG =
            "<script src=\"https://android_intercept_asset/interceptheader.js\"></script>";

    private static final Pattern HEAD = Pattern.compile("<!doctype[^>]*>|<(html|head)(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    public static class PostBodyProvider {
        public String body;

        public PostBodyProvider(String body) {
            this.body = body;
        }
    }

    public static class FormProvider {
        /** The form's fields as a JSON array of {name, value}. */
        public String formJson;

        public FormProvider(String formJson) {
            this.formJson = formJson;
        }
    }

    private final WebNetWorkEngine engine;
    private final InterceptingWebViewClient client;

    public InterceptionBridge(WebNetWorkEngine engine) {
        this.engine = engine;
        this.client = null;
    }

    public InterceptionBridge(InterceptingWebViewClient client) {
        this.engine = null;
        this.client = client;
    }

    /** The body (JSON or form-urlencoded text) of the XMLHttpRequest the page is sending. */
    @JavascriptInterface
    public void customAjax(String body) {
        PostBodyProvider provider = new PostBodyProvider(body);
        if (engine != null) {
            engine.setFormProvider(null);
            engine.setPostBodyProvider(provider);
        } else {
            client.formParams = null;
            client.jsonBody = provider;
        }
    }

    /** The fields ([{name, value}] JSON) of the form the page is posting. */
    @JavascriptInterface
    public void customSubmit(String formJson) {
        FormProvider provider = new FormProvider(formJson);
        if (engine != null) {
            engine.setPostBodyProvider(null);
            engine.setFormProvider(provider);
        } else {
            client.jsonBody = null;
            client.formParams = provider;
        }
    }

    /**
     * The UTF-8 page with SCRIPT_TAG put after its first doctype, html or head tag (at its start
     * when it has none); null when the page is not UTF-8 text or already has the tag.
     */
    public static String processHtml(byte[] data) {
        String page;
        try {
            page = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
        if (page.contains(SCRIPT_TAG)) {
            return null;
        }
        Matcher m = HEAD.matcher(page);
        int at = m.find() ? m.end() : 0;
        return page.substring(0, at) + SCRIPT_TAG + page.substring(at);
    }
}
