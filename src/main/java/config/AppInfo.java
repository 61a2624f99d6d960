/*
 * Holds an API key and a server URL in public mutable fields.
 */
package config;

public class AppInfo
{
  public String apiKey;
  public String serverUrl;
  
  public AppInfo(String apiKey, String serverUrl)
  {
    this.apiKey = apiKey;
    this.serverUrl = serverUrl;
  }
}
