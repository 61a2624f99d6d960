/*
 * Serializes each endpoint with toJson and appends it to the backing string queue.
 */
package lanviren;

import java.io.IOException;

public class EventQueue
{
  private final StringQueue queue;
  
  EventQueue(StringQueue queue)
  {
    this.queue = queue;
  }
  
  public void enqueue(BaseEndpoint endpoint)
    throws IOException
  {
    this.queue.add(endpoint.toJson());
  }
}
