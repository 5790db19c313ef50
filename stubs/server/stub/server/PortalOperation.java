// Stand-in backend server (test-side code): the web portal that ExternalOnlineActivity opens.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /portal/login.do: GET answers the login form (data/portal/login.html); POST with the param
 * userKey starts a session, sets the cookies userKey and JSESSIONID and redirects to home.do.
 * Other /portal/ names need a session's cookies, else they redirect to login.do: home.do answers
 * data/portal/home.html, any other name data/portal/name, as HTML with {userKey} filled in.
 */
public class PortalOperation implements StubOperation {
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    @Override
    public void handle(StubCall call) throws IOException {
        String name = call.path().substring("/portal/".length());
        if (name.equals("login.do") && "POST".equals(call.method())) {
            String userKey = call.params().get("userKey");
            if (userKey == null || userKey.isEmpty()) {
                redirect(call, "login.do");
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, userKey);
            call.addHeader("Set-Cookie", "userKey=" + userKey + "; Path=/");
            call.addHeader("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            redirect(call, "home.do");
            return;
        }
        if (name.equals("login.do")) {
            page(call, "login.html", "");
            return;
        }
        Map<String, String> cookies = call.cookies();
        String userKey = cookies.get("userKey");
        if (userKey == null || !userKey.equals(sessions.get(String.valueOf(cookies.get("JSESSIONID"))))) {
            redirect(call, "login.do");
            return;
        }
        page(call, name.equals("home.do") ? "home.html" : name, userKey);
    }

    private void page(StubCall call, String name, String userKey) throws IOException {
        File file = call.dataFile("portal/" + name);
        if (file == null || !file.isFile()) {
            call.notFound("no page " + call.path());
            return;
        }
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{userKey}", userKey);
        call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void redirect(StubCall call, String to) throws IOException {
        call.addHeader("Location", to);
        call.send(302, "text/plain; charset=UTF-8", new byte[0]);
    }
}
