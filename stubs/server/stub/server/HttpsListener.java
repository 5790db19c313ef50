// Stand-in backend server (test-side code): an https listener in front of StubServer.
package stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Takes TLS connections on 127.0.0.1 (a free port) and passes their bytes to the StubServer's http
 * port and back. Its self-signed certificate, for 127.0.0.1 and localhost, is made by the JDK's
 * keytool when the listener starts.
 */
public class HttpsListener {

    private static HttpsListener shared;

    private final SSLServerSocket socket;
    private final int httpPort;
    private final String certificatePem;

    private HttpsListener(StubServer server) throws Exception {
        char[] password = "stubpass".toCharArray();
        File store = new File(Files.createTempDirectory("stub-tls").toFile(), "stub.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        Certificate certificate = keys.getCertificate("stub");
        certificatePem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        httpPort = URI.create(server.url("")).getPort();
        Thread accept = new Thread(this::accept, "stub-https");
        accept.setDaemon(true);
        accept.start();
    }

    /** The listener in front of StubServer.shared(), started once. */
    public static synchronized HttpsListener shared() throws Exception {
        if (shared == null) {
            shared = new HttpsListener(StubServer.shared());
        }
        return shared;
    }

    /** https://host:port/ + path; host 127.0.0.1 or localhost. */
    public String url(String host, String path) {
        return "https://" + host + ":" + socket.getLocalPort() + "/" + path;
    }

    /** The listener's certificate, PEM. */
    public String certificatePem() {
        return certificatePem;
    }

    private void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                Socket http = new Socket(InetAddress.getByName("127.0.0.1"), httpPort);
                pipe(client, http);
                pipe(http, client);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // copies from's input to to's output until from ends, then closes both
    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                in.transferTo(out);
            } catch (IOException ignored) {
                // the other direction closed the sockets
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }, "stub-https-pipe");
        thread.setDaemon(true);
        thread.start();
    }
}
