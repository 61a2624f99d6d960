/*
 * Each call rereads the whole file: peek returns the first line, remove rewrites the file without
 * it, and add appends one line, all synchronized on the instance.
 */
package lanviren;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the queue in a file, one value a line, so what is enqueued survives a restart.
 */
public class FileStringQueue
  implements StringQueue
{
  private final File file;
  
  public FileStringQueue(File file)
  {
    this.file = file;
  }
  
  @Override
  public synchronized String peek()
    throws IOException
  {
    List<String> values = read();
    return values.isEmpty() ? null : values.get(0);
  }
  
  @Override
  public synchronized void remove()
    throws IOException
  {
    List<String> values = read();
    if (!values.isEmpty())
    {
      values.remove(0);
      Files.write(this.file.toPath(), values, StandardCharsets.UTF_8);
    }
  }
  
  @Override
  public synchronized void add(String value)
    throws IOException
  {
    // CREATE and APPEND make the file on the first add and keep the lines already there.
    Files.write(this.file.toPath(), Collections.singletonList(value), StandardCharsets.UTF_8,
      StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
  
  private List<String> read()
    throws IOException
  {
    // A missing file is an empty queue, so before the first add peek returns null and remove does
    // nothing.
    if (!this.file.exists()) {
      return new ArrayList();
    }
    return new ArrayList(Files.readAllLines(this.file.toPath(), StandardCharsets.UTF_8));
  }
}
