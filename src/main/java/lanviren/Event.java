package lanviren;

import android.content.Context;

import config.AppInfo;

import java.io.File;
import java.io.IOException;

/**
 * The SDK instance: the app's settings, the current session and the queue of endpoints to send.
 */
public class Event
{
  static final String QUEUE_FILE = "lanviren_events";
  private static Event instance;
  private final AppInfo appInfo;
  private final Session session;
  private final EventQueue eventQueue;
  
  private Event(Context context, AppInfo appInfo)
  {
    this.appInfo = appInfo;
    this.session = new Session();
    this.eventQueue = new EventQueue(new FileStringQueue(new File(context.getFilesDir(), QUEUE_FILE)));
  }
  
  public static synchronized Event init(Context context, AppInfo appInfo)
  {
    instance = new Event(context, appInfo);
    return instance;
  }
  
  public static synchronized Event getInstance()
  {
    return instance;
  }
  
  public EventQueue getEventQueue()
  {
    return this.eventQueue;
  }
  
  public AppInfo getAppInfo()
  {
    return this.appInfo;
  }
  
  public Session getSession()
  {
    return this.session;
  }
  
  /**
   * Reports the user's consent to the server; true when the server accepted it.
   */
  public boolean sendConsent()
    throws IOException
  {
    return new GdprConsentEndpoint(System.currentTimeMillis()).send(this);
  }
}
