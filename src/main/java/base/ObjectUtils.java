package base;

import java.util.Arrays;

/** Null-safe equality and hashing for {@code equals} and {@code hashCode}. */
public final class ObjectUtils {

  private ObjectUtils() {}

  /** Whether both are null or {@code a.equals(b)}. */
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /** A hash code of the values, in order. */
  public static int hash(Object... values) {
    return Arrays.hashCode(values);
  }
}
