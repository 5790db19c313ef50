// Stand-in backend server (test-side code): serves the files under stubs/server/data/files.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** GET /files/<name> answers the file data/files/<name>. */
public class FilesOperation implements StubOperation {
    @Override
    public void handle(StubCall call) throws IOException {
        File file = call.dataFile(call.path().substring(1));
        if (file == null || !file.isFile()) {
            call.send(404, "text/plain; charset=UTF-8", ("no file " + call.path()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.sendFile(file, "application/octet-stream");
    }
}
