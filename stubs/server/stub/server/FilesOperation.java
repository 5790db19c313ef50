// Stand-in backend server (test-side code): serves the files under stubs/server/data/files.
package stub.server;

import java.io.File;
import java.io.IOException;

/** GET /files/<name> answers the file data/files/<name>. */
public class FilesOperation implements StubOperation {
    @Override
    public void handle(StubCall call) throws IOException {
        File file = call.dataFile(call.path().substring(1));
        if (file == null || !file.isFile()) {
            call.notFound("no file " + call.path());
            return;
        }
        call.sendFile(file, "application/octet-stream");
    }
}
