/*
 * Returns a fixed SDK version string, and treats null or whitespace-only text as empty.
 */
package lanviren;

public class Utils
{
  private static final String SDK_VERSION = "Lanviren/1.0";
  
  public static String getSdkVersion()
  {
    return SDK_VERSION;
  }
  
  public static boolean isEmptyOrNull(String s)
  {
    return (s == null) || (s.trim().length() == 0);
  }
}
