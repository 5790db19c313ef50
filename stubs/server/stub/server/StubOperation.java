// Stand-in backend server (test-side code): the type of one operation of StubServer.
package stub.server;

import java.io.IOException;

/** One operation of the stand-in server: reads the call, answers with one of its send methods. */
public interface StubOperation {
    void handle(StubCall call) throws IOException;
}
