package cn.zalreria.gmtls;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The body of a response to a POST that the engine sent with a captured body. Closing it drops
 * that body, so that it is not sent again with a later request.
 */
public class PostResponseStream extends InputStream {

    private final WebNetWorkEngine engine;
    private final AtomicReference<InputStream> stream;

    public PostResponseStream(WebNetWorkEngine engine, AtomicReference<InputStream> stream) {
        this.engine = engine;
        this.stream = stream;
    }

    @Override
    public int read() throws IOException {
        return stream.get().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.get().read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        engine.setPostBodyProvider(null);
        engine.setFormProvider(null);
        stream.get().close();
    }
}
