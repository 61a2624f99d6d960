/*
 * Contract for a request target: a path, a step that sends an event, and a handler that judges
 * each server response.
 */
package lanviren;

import java.io.IOException;

public abstract interface Endpoint
{
  public abstract String getPath();
  
  public abstract boolean send(Event event)
    throws IOException;
  
  public abstract ResponseHandler getResponseHandler();
  
  public static abstract interface ResponseHandler
  {
    public abstract boolean onResponse(Event event, int status, String reason);
  }
}
