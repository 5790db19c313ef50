// Stand-in backend server (test-side code): the monitor SDK's event upload.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST apiMonitor + api/v1/fpaas/loggw/upload: a JSON array of events with the app-id and
 * workspace-id headers. Each event is kept with the ids it came with; GET on the same path
 * answers the events kept so far, oldest first.
 */
public class MonitorUploadOperation implements StubOperation {

    public static final String PATH = "/api/v1/fpaas/loggw/upload";

    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(StubCall call) throws IOException {
        if ("GET".equals(call.method())) {
            call.json(events());
            return;
        }
        String appId = call.header("app-id");
        String workspaceId = call.header("workspace-id");
        JsonElement body;
        try {
            body = JsonParser.parseString(call.body());
        } catch (RuntimeException e) {
            body = null;
        }
        if (appId == null || workspaceId == null || body == null || !body.isJsonArray()) {
            call.json(400, error("a JSON array with the app-id and workspace-id headers is expected"));
            return;
        }
        JsonArray array = body.getAsJsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject() || !element.getAsJsonObject().has("event")) {
                call.json(400, error("every element needs an event"));
                return;
            }
        }
        for (JsonElement element : array) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            event.addProperty("received_app_id", appId);
            event.addProperty("received_workspace_id", workspaceId);
            events.add(event);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("_Return", "000000");
        answer.put("accepted", array.size());
        answer.put("total", events.size());
        call.json(answer);
    }

    /** The events kept so far, each with received_app_id and received_workspace_id added. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static Map<String, String> error(String message) {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("_Return", "400");
        error.put("message", message);
        return error;
    }
}
