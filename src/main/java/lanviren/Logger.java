/*
 * Wraps android.util.Log under a tag prefixed "Lanviren/", e.g. getLogger("BaseEndpoint") logs as
 * "Lanviren/BaseEndpoint"; each call makes a new instance.
 */
package lanviren;

import android.util.Log;

public class Logger
{
  private final String tag;
  
  private Logger(String tag)
  {
    this.tag = tag;
  }
  
  public static Logger getLogger(String tag)
  {
    return new Logger("Lanviren/" + tag);
  }
  
  public void debug(String msg)
  {
    Log.d(this.tag, msg);
  }
  
  public void error(String msg, Throwable t)
  {
    Log.e(this.tag, msg, t);
  }
}
