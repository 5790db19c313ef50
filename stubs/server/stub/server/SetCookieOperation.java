// Stand-in backend server (test-side code): sets the cookie the client asks for.
package stub.server;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Sets the cookie named by the params name and value (optional maxAge in seconds) for path /, and
 * answers {"setCookie": header}.
 */
public class SetCookieOperation implements StubOperation {
    @Override
    public void handle(StubCall call) throws IOException {
        Map<String, String> params = call.params();
        if (params.get("name") == null || params.get("value") == null) {
            call.json(400, Collections.singletonMap("error", "name and value are required"));
            return;
        }
        String cookie = params.get("name") + "=" + params.get("value") + "; Path=/";
        if (params.get("maxAge") != null) {
            cookie += "; Max-Age=" + Integer.parseInt(params.get("maxAge"));
        }
        call.addHeader("Set-Cookie", cookie);
        call.json(Collections.singletonMap("setCookie", cookie));
    }
}
