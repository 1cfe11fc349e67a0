package aa;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import okio.Buffer;
import okio.ByteString;

/**
 * A sink that keeps a buffer internally so that callers can do small writes without a performance
 * penalty.
 */
public interface f_2 extends J_2, WritableByteChannel {
  /**
   * buffer and getBuffer are two accessors that both return a Buffer.
   */
  Buffer buffer();

  f_2 emit();

  f_2 emitCompleteSegments();

  /**
   * This flush is redeclared without a throws clause, so flushing through this type throws no
   * checked exception.
   */
  @Override void flush();

  Buffer getBuffer();

  OutputStream outputStream();

  long t(L_2 source);

  /**
   * Each writer returns f_2 so that calls can be chained.
   */
  f_2 write(byte[] source);

  f_2 write(byte[] source, int offset, int byteCount);

  f_2 writeByte(int b);

  f_2 writeDecimalLong(long v);

  f_2 writeHexadecimalUnsignedLong(long v);

  f_2 writeInt(int i);

  f_2 writeShort(int s);

  f_2 writeUtf8(String string);

  f_2 y(ByteString byteString);
}
