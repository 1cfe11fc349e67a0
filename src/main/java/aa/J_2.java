package aa;

import java.io.Closeable;
import java.io.Flushable;

/** A destination for bytes; {@code v} moves bytes out of a buffer into this sink. */
public interface J_2 extends Closeable, Flushable {
  /**
   * The overrides declare no throws clause, so close and flush on a sink throw no checked
   * IOException.
   */
  @Override void close();

  @Override void flush();

  M_2 timeout();

  void v(e_2 source, long byteCount);
}
