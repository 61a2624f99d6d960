/*
 * Builds an old SQLite store by hand, with a preference hash naming the database file, a config
 * table and an events table, then runs OfflineEventsMigrator and drains the file queue to see what
 * it enqueued. The cases show which rows become which queued events, how their fields are filled,
 * that a row with broken JSON is dropped and that the database is deleted, and that with no
 * database nothing is queued.
 */
package lanviren

import android.content.ContentValues
import config.AppInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfflineEventsMigratorTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startSdk() {
        Event.init(app, AppInfo("key", "http://127.0.0.1:9"))
    }

    private fun queued(): List<JSONObject> {
        val queue = FileStringQueue(File(app.filesDir, Event.QUEUE_FILE))
        // Reads and removes the head until peek gives null, parsing each entry as JSON; reading
        // empties the queue.
        return generateSequence { queue.peek()?.also { queue.remove() } }.map(::JSONObject).toList()
    }

    private fun row(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
        // Ints are stored as integers, every other value as a string, so a null goes in as SQL
        // NULL.
        pairs.forEach { (k, v) -> if (v is Int) put(k, v) else put(k, v as String?) }
    }

    @Test
    fun enqueuesGoodRowsDropsTheBadOneAndDeletesTheDatabase() {
        // The stored hash "h1" matches the "_h1" suffix of the database name created next.
        app.getSharedPreferences("LanvirenAppPrefs", 0).edit().putString("HASH", "h1").commit()
        val db = app.openOrCreateDatabase("Lanviren.sqlite_h1", 0, null)
        // Thirteen text columns c0 to c12; only c5, c6 and c12 get values.
        db.execSQL("CREATE TABLE config (" + (0..12).joinToString { "c$it TEXT" } + ")")
        db.insert("config", null, row("c5" to "android-1", "c6" to "aifa-1", "c12" to "adid-1"))
        db.execSQL("CREATE TABLE events (id INTEGER, ts TEXT, json TEXT, type INTEGER, n TEXT, e TEXT)")
        val json = JSONObject().apply {
            listOf("appName", "sessionId", "apiKey", "abi", "platform", "clsPackage", "appVersion", "sdkVersion",
                "manufacturer", "brand", "model", "osVersion", "connType", "product", "device")
                .forEach { put(it, "$it-v") }
        }.toString()
        db.insert("events", null, row("id" to 1, "ts" to "1000", "json" to json, "type" to 1, "n" to "old"))
        db.insert("events", null, row("id" to 2, "ts" to "2000", "json" to json, "type" to 3, "n" to "buy", "e" to "{\"p\":5}"))
        db.insert("events", null, row("id" to 3, "ts" to "3000", "json" to "{bad", "type" to 3, "n" to "x"))
        // Rows of types 1, 3, 3 and 5, the third with unparseable JSON and the last with no name.
        db.insert("events", null, row("id" to 4, "ts" to "4000", "json" to json, "type" to 5))
        db.close()

        OfflineEventsMigrator(app).migrate()

        val events = queued()
        // Types 1, 3 and 5 map to SESSION_START, EVENT and RESOLVE; row 3 is gone and the others
        // keep their order, with ts text turned into a long.
        assertEquals(listOf("SESSION_START", "EVENT", "RESOLVE"), events.map { it.getString("__TYPE__") })
        assertEquals(listOf(1000L, 2000L, 4000L), events.map { it.getLong("__TIMESTAMP__") })
        // The session start takes its name from the row JSON's appName, while the event keeps its
        // own name and extra JSON.
        assertEquals("appName-v", events[0].getString("n"))
        assertEquals("buy", events[1].getString("n"))
        assertEquals("{\"p\":5}", events[1].getString("e"))
        assertFalse(events[2].has("n"))
        // Every event gets s, a and de from the row JSON, k as "AIFA" and u from config column
        // c12.
        events.forEach {
            assertEquals("sessionId-v", it.getString("s"))
            assertEquals("apiKey-v", it.getString("a"))
            assertEquals("device-v", it.getString("de"))
            assertEquals("AIFA", it.getString("k"))
            assertEquals("adid-1", it.getString("u"))
        }
        assertFalse(app.getDatabasePath("Lanviren.sqlite_h1").exists())
    }

    @Test
    fun doesNothingWithoutADatabase() {
        OfflineEventsMigrator(app).migrate()

        assertNull(FileStringQueue(File(app.filesDir, Event.QUEUE_FILE)).peek())
    }
}
