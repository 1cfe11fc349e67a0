package aa;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

/** A supplier of bytes; {@code read} appends up to {@code byteCount} bytes to {@code sink}. */
public interface L_2 extends Closeable {
  /**
   * Unlike the sink's close, this close still declares IOException to callers.
   */
  @Override void close() throws IOException;

  long read(Buffer sink, long byteCount);

  Timeout timeout();
}
