// Stand-in backend server (test-side code): the meta files of getMetaContents (paip-pmarketingSandBox).
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers {"_Return":"000000","fileStr":<text>} with the file data/<type>/<filename> of the posted
 * params (SplashScreenActivity: type=meta, filename=meta.json), or another _Return when it has none.
 */
public class MetaContentsOperation implements StubOperation {
    public static final String PATH = "/webapi/paip-pmarketingSandBox/getMetaContents/Query";

    @Override
    public void handle(StubCall call) throws IOException {
        Map<String, String> params = call.params();
        File file = call.dataFile(params.get("type") + "/" + params.get("filename"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (file != null && file.isFile()) {
            answer.put("_Return", "000000");
            answer.put("fileStr", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } else {
            answer.put("_Return", "100001");
            answer.put("_ReturnMsg", "no meta file " + params.get("filename"));
        }
        call.json(answer);
    }
}
