package aa;

import java.io.Closeable;
import java.io.IOException;

/** A supplier of bytes; {@code read} appends up to {@code byteCount} bytes to {@code sink}. */
public interface L_2 extends Closeable {
  /**
   * Unlike the sink's close, this close still declares IOException to callers.
   */
  @Override void close() throws IOException;

  long read(e_2 sink, long byteCount);

  M_2 timeout();
}
