// Stand-in backend server (test-side code): the offline H5 packages and the theme packages it builds from its data folders.
package stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Each folder data/<kind>/<id>/ is one package and data/<kind>/<id>.properties describes it
 * (version, name, and for H5 apps mainUrl; signer=foreign signs it with a key that is not the
 * app's). The query lists them (H5VersionQuery: all, or {"resourceId"}; ResourceVersionQuery:
 * {"resourceType":"THEME"}), /<kind>/<id>.zip is the package zipped, /<kind>/<id>/<file> one of its
 * files (the fallback base of H5 apps).
 */
public class PackageOperation implements StubOperation {
    public static final String H5APPS = "h5apps";
    public static final String THEMES = "themes";

    private static PrivateKey foreignKey;
    private final String kind;

    public PackageOperation(String kind) {
        this.kind = kind;
    }

    @Override
    public void handle(StubCall call) throws IOException {
        String prefix = "/" + kind + "/";
        if (call.path().startsWith(prefix)) {
            serve(call, call.path().substring(prefix.length()));
            return;
        }
        JsonObject body = call.jsonBody();
        String resourceId = body.has("resourceId") ? body.get("resourceId").getAsString() : null;
        boolean wanted = H5APPS.equals(kind) || (body.has("resourceType") && "THEME".equals(body.get("resourceType").getAsString()));
        List<Map<String, Object>> list = new ArrayList<>();
        File[] ids = call.dataFile(kind).listFiles(File::isDirectory);
        if (wanted && ids != null) {
            Arrays.sort(ids);
            for (File dir : ids) {
                if (resourceId == null || resourceId.equals(dir.getName())) {
                    list.add(entry(call, dir));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("_Return", "000000");
        answer.put("_TaskId", String.valueOf(System.currentTimeMillis()));
        answer.put("list", list);
        call.json(answer);
    }

    private Map<String, Object> entry(StubCall call, File dir) throws IOException {
        String id = dir.getName();
        Properties props = new Properties();
        File propsFile = new File(dir.getParentFile(), id + ".properties");
        if (propsFile.isFile()) {
            try (InputStream in = new FileInputStream(propsFile)) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        byte[] zip = zip(dir);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("resourceId", id);
        entry.put("resourceName", props.getProperty("name", id));
        entry.put("resourceVersion", props.getProperty("version", "1.0.0"));
        entry.put("downloadUrl", call.server().url(kind + "/" + id + ".zip"));
        entry.put("fileName", id + ".zip");
        entry.put("fileSize", String.valueOf(zip.length));
        entry.put("digest", "MD5:" + md5(zip));
        if (H5APPS.equals(kind)) {
            entry.put("mainUrl", props.getProperty("mainUrl", "index.html"));
            entry.put("fallbackBaseUrl", call.server().url(kind + "/" + id + "/"));
            entry.put("signature", sign(zip, "foreign".equals(props.getProperty("signer"))));
        } else {
            entry.put("resourceType", "THEME");
        }
        return entry;
    }

    private void serve(StubCall call, String name) throws IOException {
        File file = call.dataFile(kind + "/" + name);
        if (name.endsWith(".zip") && !name.contains("/")) {
            File dir = call.dataFile(kind + "/" + name.substring(0, name.length() - 4));
            if (dir != null && dir.isDirectory()) {
                call.send(200, "application/zip", zip(dir));
                return;
            }
        } else if (file != null && file.isFile() && name.contains("/")) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            call.sendFile(file, type == null ? "application/octet-stream" : type);
            return;
        }
        call.notFound("no package file " + name);
    }

    /** The folder zipped, entries sorted and dated alike, so the same files give the same bytes. */
    static byte[] zip(File dir) throws IOException {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : files) {
                ZipEntry entry = new ZipEntry(dir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
                entry.setTime(0L);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String sign(byte[] data, boolean foreign) throws IOException {
        try {
            if (!foreign) {
                return PackageSigner.sign(data);
            }
            if (foreignKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
                generator.initialize(new ECGenParameterSpec("sm2p256v1"));
                foreignKey = generator.generateKeyPair().getPrivate();
            }
            return PackageSigner.sign(data, foreignKey);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
