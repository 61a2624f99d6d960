/*
 * Sends a consent operation for an event to the /opengdpr path, using BaseEndpoint with the type
 * name GDPR_CONSENT and the event timestamp. The nested ConsentParams builds the request
 * parameters by chaining the operation, the app key, and the session with the SDK version. The
 * nested handler decides from the reply whether the send succeeded.
 */
package lanviren;

import config.AppInfo;

public class GdprConsentEndpoint
  extends BaseEndpoint
{
  private static final Logger log = Logger.getLogger(GdprConsentEndpoint.class.getSimpleName());
  
  GdprConsentEndpoint(long eventTimestamp)
  {
    super("GDPR_CONSENT", eventTimestamp);
  }
  
  @Override
  public Endpoint.ResponseHandler getResponseHandler()
  {
    return new ConsentResponseHandler();
  }
  
  @Override
  public String getPath()
  {
    return "/opengdpr";
  }
  
  @Override
  protected RequestParams getParams(Event event)
  {
    // The consent is sent with the SDK's current app key and session, not stored ones.
    return ConsentParams.create(event);
  }
  
  public class ConsentResponseHandler
    implements Endpoint.ResponseHandler
  {
    public ConsentResponseHandler() {}
    
    @Override
    public boolean onResponse(Event event, int status, String reason)
    {
      // Only status 200 counts as accepted; any other status, including other 2xx codes, returns
      // false.
      return status == 200;
    }
  }
  
  static class ConsentParams
    extends RequestParams
  {
    static ConsentParams create(Event event)
    {
      return 
        new ConsentParams().addOperation().addAppId(event.getAppInfo()).addSessionInfo(event.getSession());
    }
    
    protected ConsentParams addSessionInfo(Session sessionInfo)
    {
      super.putSession(sessionInfo);
      // The SDK version is added next to the session fields, so each consent request carries both.
      put("sdk", Utils.getSdkVersion());
      
      return this;
    }
    
    private ConsentParams addOperation()
    {
      put("op", "consent");
      return this;
    }
    
    private ConsentParams addAppId(AppInfo appInfo)
    {
      put("a", appInfo.apiKey);
      return this;
    }
    
    private ConsentParams() {}
  }
}
