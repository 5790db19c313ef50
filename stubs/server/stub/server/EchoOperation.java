// Stand-in backend server (test-side code): answers with what the client sent.
package stub.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Answers a JSON of the request: method, path, query, params, body, headers and cookies. */
public class EchoOperation implements StubOperation {
    @Override
    public void handle(StubCall call) throws IOException {
        Map<String, Object> echo = new LinkedHashMap<>();
        echo.put("method", call.method());
        echo.put("path", call.path());
        echo.put("query", call.query());
        echo.put("params", call.params());
        echo.put("body", call.body());
        echo.put("headers", call.headers());
        echo.put("cookies", call.cookies());
        call.json(echo);
    }
}
