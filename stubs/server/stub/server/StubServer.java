// Stand-in for the app's backend (API gateway, monitor upload, file host): test-side code, never part of the app.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 (port: system property stub.port, default 8799) that dispatches
 * each request by its path to a registered {@link StubOperation}. Operations answer from the data
 * under stubs/server/data (system property stub.data) and from what clients posted
 * ({@link #received(String)}).
 */
public class StubServer {

    private static StubServer shared;

    private final HttpServer server;
    private final File dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
    private final Map<String, StubOperation> operations = new ConcurrentHashMap<>();
    private final Map<String, List<StubCall>> received = new ConcurrentHashMap<>();

    /**
     * The operations, one line each. A path ending in "/" takes every path under it.
     */
    private void registerAll() {
        register("/webapi/stub/echo", new EchoOperation());
        register("/webapi/stub/cookie/set", new SetCookieOperation());
        register("/files/", new FilesOperation());
        register("/web/", new WebPageOperation());
        register("/portal/", new PortalOperation());
        register("/webapi/FPAAS-DEPLOY/H5VersionQuery/query.json", new PackageOperation(PackageOperation.H5APPS));
        register("/h5apps/", new PackageOperation(PackageOperation.H5APPS));
        register("/webapi/FPAAS-DEPLOY/ResourceVersionQuery/query.json", new PackageOperation(PackageOperation.THEMES));
        register("/themes/", new PackageOperation(PackageOperation.THEMES));
        register("/webapi/FPAAS-PUSH/", new PushOperation());
        register(MonitorUploadOperation.PATH, new MonitorUploadOperation());
        register(MetaContentsOperation.PATH, new MetaContentsOperation());
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        registerAll();
        server.start();
    }

    /** Starts a server on the given port (0: any free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /**
     * The server of the tests in this JVM: started once on stub.port, or on a free port when
     * stub.port is taken (another build's server); use {@link #url(String)} for its address.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            try {
                shared = start(port());
            } catch (BindException e) {
                shared = start(0);
            }
        }
        return shared;
    }

    public static int port() {
        return Integer.getInteger("stub.port", 8799);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(port());
        System.out.println("stub server on " + server.url("") + ", data in " + server.dataDir.getAbsolutePath());
    }

    public void register(String path, StubOperation operation) {
        operations.put(path, operation);
    }

    /** http://127.0.0.1:port/ + path */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public File dataDir() {
        return dataDir;
    }

    /** The calls made to the path so far, oldest first. */
    public List<StubCall> received(String path) {
        List<StubCall> calls = received.get(path);
        return calls == null ? Collections.<StubCall>emptyList() : new ArrayList<>(calls);
    }

    private StubOperation find(String path) {
        StubOperation operation = operations.get(path);
        if (operation != null) {
            return operation;
        }
        String prefix = null;
        for (String key : operations.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (prefix == null || key.length() > prefix.length())) {
                prefix = key;
            }
        }
        return prefix == null ? null : operations.get(prefix);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            StubCall call = new StubCall(this, exchange);
            received.computeIfAbsent(call.path(), k -> Collections.synchronizedList(new ArrayList<>())).add(call);
            StubOperation operation = find(call.path());
            if (operation == null) {
                call.notFound("no operation at " + call.path());
            } else {
                operation.handle(call);
            }
        } catch (Exception e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            exchange.getResponseBody().write(text);
        } finally {
            exchange.close();
        }
    }
}
