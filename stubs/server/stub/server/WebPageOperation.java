// Stand-in backend server (test-side code): serves the web pages under stubs/server/data/web.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * GET /web/<name> answers data/web/<name> as UTF-8 text of the type its name tells, and counts the
 * client's visits in two cookies: visits (one more than the client sent) and page (the name).
 */
public class WebPageOperation implements StubOperation {
    @Override
    public void handle(StubCall call) throws IOException {
        File file = call.dataFile(call.path().substring(1));
        if (file == null || !file.isFile()) {
            call.notFound("no page " + call.path());
            return;
        }
        String visits = call.cookies().get("visits");
        call.addHeader("Set-Cookie", "visits=" + (visits == null ? 1 : Integer.parseInt(visits) + 1) + "; Path=/");
        call.addHeader("Set-Cookie", "page=" + file.getName() + "; Path=/");
        String type = URLConnection.guessContentTypeFromName(file.getName());
        call.sendFile(file, (type == null ? "text/plain" : type) + "; charset=utf-8");
    }
}
