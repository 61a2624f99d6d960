/*
 * Moves events left in an older on-device SQLite store into the current event queue, then removes
 * that store. The constructor looks for a database file whose name ends in a hash kept in shared
 * preferences, and opens it only if it exists. migrate reads the config table into fields, turns
 * each events row into a flat key map, builds an endpoint from it with BaseEndpoint.fromJson,
 * enqueues it and deletes the row. Every path through migrate that opened the database closes it.
 */
package lanviren;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OfflineEventsMigrator
{
  private Context context;
  private SQLiteDatabase db;
  private String databasePath = "";
  private static final Logger log = Logger.getLogger("OfflineEventsMigrator");
  private String androidId;
  private String aifa;
  private String bundleId;
  private String serverUrl;
  private String clientKey;
  private String appVersion;
  private String configId;
  private String advertisingId;
  private String deviceId;
  
  public OfflineEventsMigrator(Context context)
  {
    this.context = context;
    SharedPreferences appPrefs = context.getSharedPreferences("LanvirenAppPrefs", 0);
    File dbFile;
    // Any failure here is logged and leaves db null, so migrate then skips.
    try
    {
      String fileName = "Lanviren.sqlite_" + appPrefs.getString("HASH", "");
      dbFile = context.getDatabasePath(fileName);
      if (dbFile.exists())
      {
        this.databasePath = dbFile.getPath();
        this.db = SQLiteDatabase.openDatabase(this.databasePath, null, 0);
      }
    }
    catch (Throwable e)
    {
      log.error("Error in OfflineEventsMigrator", e);
    }
  }
  
  public void deleteDatabase()
  {
    // Called after db.close() in migrate; the check still passes because closing leaves the field
    // non-null, so the file is deleted.
    if (this.db != null) {
      this.context.deleteDatabase(this.databasePath);
    }
  }
  
  public void migrate()
  {
    if (this.db == null)
    {
      log.debug("No database found; skipping.");
      return;
    }
    Cursor configCursor = null;
    Cursor allEvents = null;
    configCursor = this.db.rawQuery("SELECT * FROM config", null);
    // An empty config table returns early and leaves the database file in place, closed.
    if ((configCursor == null) || (configCursor.getCount() == 0)) {
      if (configCursor != null) {
        configCursor.close();
      }
      this.db.close();
      return;
    }
    // Each config row overwrites the fields, so with several rows the last one wins; columns are
    // read by position, not by name.
    while (configCursor.moveToNext())
    {
      this.configId = configCursor.getString(0);
      this.androidId = configCursor.getString(5);
      this.aifa = configCursor.getString(6);
      this.bundleId = configCursor.getString(7);
      this.appVersion = configCursor.getString(10);
      this.advertisingId = configCursor.getString(12);
      this.deviceId = configCursor.getString(11);
      this.clientKey = configCursor.getString(8);
      this.serverUrl = configCursor.getString(9);
    }
    configCursor.close();
    allEvents = this.db.rawQuery("SELECT * FROM events", null);
    if ((allEvents == null) || (allEvents.getCount() == 0)) {
      if (allEvents != null) {
        allEvents.close();
      }
      this.db.close();
      return;
    }
    int migratedEvents = 0;
    while (allEvents.moveToNext()) {
      try
      {
        Map<String, String> eventData = new HashMap();
        // Column 1 holds the timestamp, column 4 an optional name and column 5 optional extra
        // data; empty or null values are left out of the map.
        eventData.put("__TIMESTAMP__", allEvents.getString(1));
        String name = allEvents.getString(4);
        if (!Utils.isEmptyOrNull(name)) {
          eventData.put("n", name);
        }
        String extra = allEvents.getString(5);
        if (!Utils.isEmptyOrNull(extra)) {
          eventData.put("e", extra);
        }
        // Column 2 is a JSON object of device and session details; a missing key makes getString
        // throw, and the outer catch then skips the row without enqueueing it.
        JSONObject j = new JSONObject(allEvents.getString(2));
        int type = allEvents.getInt(3);
        // Type 1 is a session start and takes its name from appName, replacing any name from
        // column 4; a type other than 1, 3 or 5 gets no __TYPE__ entry.
        if (type == 1)
        {
          eventData.put("__TYPE__", "SESSION_START");
          eventData.put("n", j.getString("appName"));
        }
        else if (type == 3)
        {
          eventData.put("__TYPE__", "EVENT");
        }
        else if (type == 5)
        {
          eventData.put("__TYPE__", "RESOLVE");
        }
        eventData.put("s", j.getString("sessionId"));
        eventData.put("a", j.getString("apiKey"));
        eventData.put("ab", j.getString("abi"));
        eventData.put("p", j.getString("platform"));
        eventData.put("i", j.getString("clsPackage"));
        eventData.put("av", j.getString("appVersion"));
        eventData.put("sdk", j.getString("sdkVersion"));
        eventData.put("ma", j.getString("manufacturer"));
        eventData.put("br", j.getString("brand"));
        eventData.put("mo", j.getString("model"));
        eventData.put("v", j.getString("osVersion"));
        eventData.put("c", j.getString("connType"));
        eventData.put("pr", j.getString("product"));
        eventData.put("de", j.getString("device"));
        // A non-empty aifa picks the advertising identifier with kind AIFA; otherwise the Android
        // ID is sent with kind ANDI.
        if (!Utils.isEmptyOrNull(this.aifa))
        {
          eventData.put("aifa", this.aifa);
          eventData.put("k", "AIFA");
          eventData.put("u", this.advertisingId);
        }
        else
        {
          eventData.put("k", "ANDI");
          eventData.put("u", this.androidId);
        }
        try
        {
          BaseEndpoint eventToSave = BaseEndpoint.fromJson(new JSONObject(eventData).toString());
          Event.getInstance().getEventQueue().enqueue(eventToSave);
          // The row is deleted by its id from column 0 only after a successful enqueue; an
          // IOException logs the error and keeps the row.
          this.db.delete("events", "id=" + allEvents.getString(0), null);
          migratedEvents++;
        }
        catch (IOException e)
        {
          log.error("Error in JSON serialization", e);
        }
      }
      catch (Throwable t)
      {
        log.debug(t.getMessage());
      }
    }
    allEvents.close();
    this.db.close();
    // Runs after both the cursor and the database are closed, and removes the file even if some
    // rows failed.
    deleteDatabase();
    log.debug("Migrated " + migratedEvents + " events!");
  }
}
