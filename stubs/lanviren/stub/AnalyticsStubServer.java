package lanviren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the analytics server that lanviren's endpoints post to. It serves on the address
 * it is given, records each request (path and JSON body) and answers 200 when the body names the
 * app key it was started with, 403 for another key and 400 for a body that is not JSON.
 */
public class AnalyticsStubServer
{
  public static class Request
  {
    public final String path;
    public final JSONObject body;
    
    Request(String path, JSONObject body)
    {
      this.path = path;
      this.body = body;
    }
  }
  
  private final String apiKey;
  private final HttpServer server;
  private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
  
  public AnalyticsStubServer(InetSocketAddress address, String apiKey)
    throws IOException
  {
    this.apiKey = apiKey;
    this.server = HttpServer.create(address, 0);
    this.server.createContext("/", this::handle);
  }
  
  public String start()
  {
    this.server.start();
    InetSocketAddress address = this.server.getAddress();
    return "http://" + address.getHostString() + ":" + address.getPort();
  }
  
  public void stop()
  {
    this.server.stop(0);
  }
  
  public List<Request> getReceived()
  {
    return new ArrayList<Request>(this.received);
  }
  
  private void handle(HttpExchange exchange)
    throws IOException
  {
    int status;
    String answer;
    try
    {
      String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JSONObject body = new JSONObject(text);
      this.received.add(new Request(exchange.getRequestURI().getPath(), body));
      if (this.apiKey.equals(body.optString("a")))
      {
        status = 200;
        answer = "{\"status\":\"ok\"}";
      }
      else
      {
        status = 403;
        answer = "{\"status\":\"error\",\"reason\":\"unknown app key\"}";
      }
    }
    catch (JSONException e)
    {
      status = 400;
      answer = "{\"status\":\"error\",\"reason\":\"body is not JSON\"}";
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
