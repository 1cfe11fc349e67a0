package aa;

import java.io.Closeable;
import java.io.Flushable;
import okio.Buffer;
import okio.Timeout;

/** A destination for bytes; {@code v} moves bytes out of a buffer into this sink. */
public interface J_2 extends Closeable, Flushable {
  /**
   * The overrides declare no throws clause, so close and flush on a sink throw no checked
   * IOException.
   */
  @Override void close();

  @Override void flush();

  Timeout timeout();

  void v(Buffer source, long byteCount);
}
