// Stand-in backend server (test-side code): one request to StubServer and its answer.
package stub.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** One request: method, path, query, headers, body, form params and cookies; then the answer. */
public class StubCall {

    private final StubServer server;
    private final HttpExchange exchange;
    private final byte[] body;

    StubCall(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        InputStream in = exchange.getRequestBody();
        byte[] raw = in.readAllBytes();
        if ("gzip".equalsIgnoreCase(header("Content-Encoding"))) {
            raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
        }
        body = raw;
    }

    public StubServer server() {
        return server;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public Map<String, String> query() {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Request headers, first value of each. */
    public Map<String, String> headers() {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue().get(0));
        }
        return headers;
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The query parameters, then those of a form-urlencoded body. */
    public Map<String, String> params() {
        Map<String, String> params = query();
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(decode(body()));
        }
        return params;
    }

    public Map<String, String> cookies() {
        Map<String, String> cookies = new LinkedHashMap<>();
        String header = header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    /** A file under the server's data folder, or null when the name leads out of it. */
    public File dataFile(String relative) throws IOException {
        File base = server.dataDir().getCanonicalFile();
        File file = new File(base, relative).getCanonicalFile();
        return file.toPath().startsWith(base.toPath()) ? file : null;
    }

    public void addHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    public void json(Object value) throws IOException {
        json(200, value);
    }

    public void json(int status, Object value) throws IOException {
        send(status, "application/json; charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public void sendFile(File file, String contentType) throws IOException {
        send(200, contentType, Files.readAllBytes(file.toPath()));
    }

    /** The body as a JSON object; an empty body gives an empty one. */
    public JsonObject jsonBody() {
        return body().trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body()).getAsJsonObject();
    }

    /** A 404 answer with the text. */
    public void notFound(String text) throws IOException {
        send(404, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
