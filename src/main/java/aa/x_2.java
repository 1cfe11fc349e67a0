/*
 * Static factory methods that return J_2 sinks, L_2 sources and buffered wrappers. Each method
 * forwards its arguments unchanged to one static method of y_2 or z_2 and returns that result, so
 * the class keeps no state and adds no checks of its own.
 */
package aa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import okio.BufferedSource;

/** Factory methods for data sources and data sinks. */
public abstract class x_2 {
  public static final J_2 a(File file) throws FileNotFoundException {
    return y_2.b(file);
  }

  public static final J_2 b() {
    return z_2.a();
  }

  /**
   * Returns an f_2, the buffered sink type, that z_2.b builds around the given J_2.
   */
  public static final f_2 c(J_2 sink) {
    return z_2.b(sink);
  }

  public static final BufferedSource d(L_2 source) {
    return z_2.c(source);
  }

  /**
   * Returns the boolean that y_2.c gives for this error, unchanged.
   */
  public static final boolean e(AssertionError e) {
    return y_2.c(e);
  }

  public static final J_2 f(File file, boolean append) {
    return y_2.d(file, append);
  }

  public static final J_2 g(OutputStream stream) {
    return y_2.e(stream);
  }

  public static final J_2 h(Socket socket) throws IOException {
    return y_2.f(socket);
  }

  /** Variant of {@link #f} taking a default-argument mask. */
  public static J_2 i(File file, boolean append, int defaultsMask, Object marker) {
    // defaultsMask and marker go straight to y_2.g; no mask bit is read here.
    return y_2.g(file, append, defaultsMask, marker);
  }

  public static final L_2 j(File file) {
    return y_2.h(file);
  }

  public static final L_2 k(InputStream stream) {
    return y_2.i(stream);
  }

  public static final L_2 l(Socket socket) throws IOException {
    return y_2.j(socket);
  }
}
