/*
 * Identifies a session by a random UUID fixed at construction.
 */
package lanviren;

import java.util.UUID;

public class Session
{
  final String id;
  
  Session()
  {
    this.id = UUID.randomUUID().toString();
  }
}
