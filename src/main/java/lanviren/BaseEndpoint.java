/*
 * An endpoint round-trips through the queue as one JSON object: the request params beside the
 * reserved keys __TYPE__ and __TIMESTAMP__, from which fromJson rebuilds the matching subclass.
 * send posts getParams plus the timestamp as "t" to AppInfo.serverUrl followed by getPath, and
 * getResponseHandler decides whether the reply counts as accepted.
 */
package lanviren;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An endpoint of the server with its type and timestamp. It is stored in the event queue as JSON
 * and sends itself as a JSON POST to the server's URL plus its path.
 */
public abstract class BaseEndpoint
  implements Endpoint
{
  private static final Logger log = Logger.getLogger("BaseEndpoint");
  private final String type;
  private final long timestamp;
  private final RequestParams params = new RequestParams();
  
  public BaseEndpoint(String type, long timestamp)
  {
    this.type = type;
    this.timestamp = timestamp;
  }
  
  public static BaseEndpoint fromJson(String json)
    throws IOException
  {
    try
    {
      JSONObject j = new JSONObject(json);
      String type = j.getString("__TYPE__");
      long timestamp = j.getLong("__TIMESTAMP__");
      BaseEndpoint endpoint;
      // The type picks the subclass and path, e.g. "EVENT" becomes a StoredEndpoint posting to
      // /event; an unknown type fails with IOException.
      switch (type)
      {
      case "GDPR_CONSENT": 
        endpoint = new GdprConsentEndpoint(timestamp);
        break;
      case "SESSION_START": 
        endpoint = new StoredEndpoint(type, timestamp, "/start");
        break;
      case "EVENT": 
        endpoint = new StoredEndpoint(type, timestamp, "/event");
        break;
      case "RESOLVE": 
        endpoint = new StoredEndpoint(type, timestamp, "/resolve");
        break;
      default: 
        throw new IOException("Unknown endpoint type " + type);
      }
      Iterator<String> keys = j.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        // Skips the reserved keys, and with them any other key starting with __.
        if (!key.startsWith("__")) {
          endpoint.params.put(key, j.getString(key));
        }
      }
      return endpoint;
    }
    catch (JSONException e)
    {
      // A missing __TYPE__ or an unparseable timestamp surfaces as IOException, like an unknown
      // type.
      throw new IOException(e);
    }
  }
  
  public String toJson()
  {
    JSONObject j = new JSONObject(this.params);
    try
    {
      j.put("__TYPE__", this.type);
      j.put("__TIMESTAMP__", this.timestamp);
    }
    catch (JSONException e)
    {
      // The keys are constants and the values a String and a long, so a failure here means a
      // broken invariant.
      throw new IllegalStateException(e);
    }
    return j.toString();
  }
  
  /**
   * Subclasses may override this to vary the params per event; the default ignores event.
   */
  protected RequestParams getParams(Event event)
  {
    return this.params;
  }
  
  @Override
  public Endpoint.ResponseHandler getResponseHandler()
  {
    return new Endpoint.ResponseHandler()
    {
      @Override
      public boolean onResponse(Event event, int status, String reason)
      {
        // Only HTTP 200 counts as accepted; even 201 or 204 returns false.
        return status == 200;
      }
    };
  }
  
  @Override
  public boolean send(Event event)
    throws IOException
  {
    // Sends the params plus "t", but not the reserved keys that toJson stores.
    JSONObject body = new JSONObject(getParams(event));
    try
    {
      body.put("t", this.timestamp);
    }
    catch (JSONException e)
    {
      throw new IOException(e);
    }
    // No separator is inserted, so serverUrl must end where the path begins, e.g. no trailing
    // slash before "/event".
    HttpURLConnection conn = (HttpURLConnection)new URL(event.getAppInfo().serverUrl + getPath()).openConnection();
    try
    {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      OutputStream out = conn.getOutputStream();
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      out.close();
      // A network failure while waiting here throws IOException out of send instead of returning
      // false.
      int status = conn.getResponseCode();
      String reason = conn.getResponseMessage();
      log.debug(this.type + " " + getPath() + " -> " + status + " " + reason);
      return getResponseHandler().onResponse(event, status, reason);
    }
    finally
    {
      conn.disconnect();
    }
  }
  
  /**
   * The endpoints the old offline store held: a session start, an event and a resolve.
   */
  static class StoredEndpoint
    extends BaseEndpoint
  {
    private final String path;
    
    StoredEndpoint(String type, long timestamp, String path)
    {
      super(type, timestamp);
      this.path = path;
    }
    
    @Override
    public String getPath()
    {
      return this.path;
    }
  }
}
