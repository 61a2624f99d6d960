/*
 * A map of string request values; putSession stores the session id under "s".
 */
package lanviren;

import java.util.HashMap;

public class RequestParams
  extends HashMap<String, String>
{
  public RequestParams putSession(Session session)
  {
    put("s", session.id);
    return this;
  }
}
