/*
 * String queue contract whose peek, remove and add may each throw IOException.
 */
package lanviren;

import java.io.IOException;

public abstract interface StringQueue
{
  public abstract String peek()
    throws IOException;
  
  public abstract void remove()
    throws IOException;
  
  public abstract void add(String value)
    throws IOException;
}
