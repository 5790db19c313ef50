// Stand-in backend server (test-side code): the push service's group binding (FPAAS-PUSH DeviceBind / DeviceUnbind).
package stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Binds ({"groupId"} to DeviceBind) or unbinds (DeviceUnbind) a group and keeps the bound groups;
 * answers {"_Return":"000000","groupIds":[bound groups]}, or "PUSH01" without a groupId.
 */
public class PushOperation implements StubOperation {
    private final Set<String> groupIds = new TreeSet<>();

    @Override
    public synchronized void handle(StubCall call) throws IOException {
        JsonObject body = call.jsonBody();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!body.has("groupId")) {
            answer.put("_Return", "PUSH01");
            answer.put("_ReturnMsg", "groupId is required");
            call.json(answer);
            return;
        }
        if (call.path().contains("/DeviceUnbind/")) {
            groupIds.remove(body.get("groupId").getAsString());
        } else if (call.path().contains("/DeviceBind/")) {
            groupIds.add(body.get("groupId").getAsString());
        } else {
            call.notFound("no operation at " + call.path());
            return;
        }
        answer.put("_Return", "000000");
        answer.put("groupIds", new ArrayList<>(groupIds));
        call.json(answer);
    }
}
