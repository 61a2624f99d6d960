package base;

/** Argument checks. */
public final class Checks {

  private Checks() {}

  /** Returns {@code reference}, or throws a {@link NullPointerException} with the message if it is null. */
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }
}
