/*
 * Stores the SDK's persistent state as strings and booleans in one private SharedPreferences file
 * and answers questions derived from it. Objects such as the user, config and agents are written
 * as JSON through the codec. They are read back with a default when the key is absent or the JSON
 * can't be parsed. Most feature flags are computed from the stored config on each call rather than
 * cached. Every write uses apply, which updates the in-memory preferences at once and saves to
 * disk in the background. The cookie methods serve CookiePersister, which stores a response's
 * first cookie here.
 */
package datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melvinia.beacon.internal.core.model.BeaconAuthType;
import com.melvinia.beacon.internal.core.model.BeaconConfigApi;
import com.melvinia.beacon.internal.core.model.ChatConfigApi;
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi;
import com.melvinia.beacon.internal.domain.model.AgentsApi;
import com.melvinia.beacon.internal.domain.model.BeaconAgent;
import com.melvinia.beacon.model.BeaconUser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.attributes.JsonCodec;
import cookies.CookieDatastore;

/**
 * What the SDK keeps between runs, in one SharedPreferences file: the beacon's id and config, the
 * customer (email, signature, user), the device id, the agents and a few flags. Objects are kept
 * as JSON.
 */
public class BeaconDatastore implements CookieDatastore {

    /**
     * Renaming the file would lose every stored value.
     */
    private static final String PREFS_NAME = "beacon_datastore";
    private static final String KEY_BEACON_ID = "beacon_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_USER = "user";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_AGENTS = "agents";
    private static final String KEY_CUSTOMER_MISSING = "customer_missing";
    private static final String KEY_PREVIOUS_CONVERSATIONS = "has_previous_conversations";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_TOKEN_REGISTERED = "push_token_registered";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_PUSH_SUSPENDED = "push_suspended";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_COOKIE_DOMAIN = "cookie_domain";
    private static final String KEY_CHAT_IDENTIFIED = "chat_identified";
    private static final String KEY_CHAT_CREATED = "chat_created";

    /**
     * Kept for the package manager lookup in getAppVersion.
     */
    private final Context context;
    private final SharedPreferences prefs;
    private final JsonCodec codec;

    public BeaconDatastore(Context context, JsonCodec codec) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.codec = codec;
    }

    public String getBeaconId() {
        // An empty string when no beacon id was set.
        return prefs.getString(KEY_BEACON_ID, "");
    }

    public void setBeaconId(String beaconId) {
        prefs.edit().putString(KEY_BEACON_ID, beaconId).apply();
    }

    /** Made once per install and kept. */
    public String getDeviceId() {
        // The id is made on the first call and stored; because apply updates the in-memory
        // preferences at once, every later call returns the same id.
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getAppVersion() {
        try {
            // The app's version name, or an empty string when it is null or the package lookup
            // fails.
            String versionName = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    public void saveEmail(String email) {
        prefs.edit().putString(KEY_EMAIL, email).apply();
    }

    public boolean hasEmail() {
        // True only for a non-empty saved email.
        return !getEmail().isEmpty();
    }

    public String getSignature() {
        return prefs.getString(KEY_SIGNATURE, "");
    }

    public void setSignature(String signature) {
        prefs.edit().putString(KEY_SIGNATURE, signature).apply();
    }

    public BeaconAuthType getAuthType() {
        return config().getMessaging().getAuthType();
    }

    public BeaconUser getUser() {
        BeaconUser user = read(KEY_USER, BeaconUser.class);
        // An all-null user with no attributes when none is stored or its JSON is unreadable.
        return user != null ? user : new BeaconUser();
    }

    /** The identified user's email becomes the customer's email. */
    public void setUser(BeaconUser user) {
        write(KEY_USER, BeaconUser.class, user);
        // A user without an email keeps any email saved before.
        if (user.getEmail() != null) saveEmail(user.getEmail());
    }

    public String getName() {
        return getUser().getName();
    }

    public boolean isIdentified() {
        // Any stored user counts, even one with every field null, and so does unreadable user
        // JSON.
        return prefs.contains(KEY_USER);
    }

    public void setCustomerMissing(boolean missing) {
        prefs.edit().putBoolean(KEY_CUSTOMER_MISSING, missing).apply();
    }

    public boolean isCustomerMissing() {
        return prefs.getBoolean(KEY_CUSTOMER_MISSING, false);
    }

    /** An empty, invalid config until one is saved. */
    public BeaconConfigApi config() {
        BeaconConfigApi config = read(KEY_CONFIG, BeaconConfigApi.class);
        // The same empty config is also returned when the stored JSON can't be parsed.
        return config != null ? config : new BeaconConfigApi();
    }

    public void saveConfig(BeaconConfigApi config) {
        write(KEY_CONFIG, BeaconConfigApi.class, config);
    }

    public ContactFormConfigApi settings() {
        return config().getMessaging().getContactForm();
    }

    /** A beacon is enabled once a valid config for it is stored. */
    public boolean isEnabled() {
        // Both parts are needed: with no beacon id saved, this stays false even when a valid
        // config is stored.
        return !getBeaconId().isEmpty() && config().isValid();
    }

    public boolean isDocsReady() {
        return config().getDocsEnabled();
    }

    public boolean isChatReady() {
        // Reads the same messaging flag as isAskEnabled.
        return config().getMessagingEnabled();
    }

    /** The beacon offers the ask tab (messaging). */
    public boolean isAskEnabled() {
        return config().getMessagingEnabled();
    }

    /** Ask can be reached now: a valid config for this beacon is stored. */
    public boolean isAskAvailable() {
        return isEnabled();
    }

    /** A customer neither identified nor known by an email. */
    public boolean isAnonymous() {
        // True when no user is stored and the saved email is empty; any setUser call, or saving a
        // non-empty email, makes it false.
        return !isIdentified() && !hasEmail();
    }

    public ChatConfigApi getChatConfig() {
        return config().getMessaging().getChat();
    }

    /** Whether the customer was identified when the current chat was created. */
    public void setChatIdentified(boolean identified) {
        prefs.edit().putBoolean(KEY_CHAT_IDENTIFIED, identified).apply();
    }

    public void markChatCreated() {
        prefs.edit().putBoolean(KEY_CHAT_CREATED, true).apply();
    }

    /** The attributes of the identified user, sent with a new chat. */
    public Map<String, String> getCustomHeaders() {
        // An empty map for the default user.
        return getUser().getAttributes();
    }

    public List<BeaconAgent> agents() {
        AgentsApi agents = read(KEY_AGENTS, AgentsApi.class);
        // An empty list when no agents were saved or their JSON is unreadable.
        return agents != null ? agents.getItems() : Collections.emptyList();
    }

    public void saveAgents(List<BeaconAgent> agents) {
        // Wrapped in AgentsApi so the list is written with that class's adapter.
        write(KEY_AGENTS, AgentsApi.class, new AgentsApi(agents));
    }

    public void setHasPreviousConversations(boolean hasPreviousConversations) {
        prefs.edit().putBoolean(KEY_PREVIOUS_CONVERSATIONS, hasPreviousConversations).apply();
    }

    public boolean hasPreviousConversations() {
        return prefs.getBoolean(KEY_PREVIOUS_CONVERSATIONS, false);
    }

    public String pushToken() {
        return prefs.getString(KEY_PUSH_TOKEN, "");
    }

    public void setPushToken(String token) {
        // A new token is marked unregistered in the same edit, so it gets registered again.
        prefs.edit().putString(KEY_PUSH_TOKEN, token).putBoolean(KEY_TOKEN_REGISTERED, false).apply();
    }

    public void setTokenRegistered(boolean registered) {
        prefs.edit().putBoolean(KEY_TOKEN_REGISTERED, registered).apply();
    }

    public boolean isTokenRegistered() {
        return prefs.getBoolean(KEY_TOKEN_REGISTERED, false);
    }

    /** On unless the host turned push off. */
    public boolean isPushEnabled() {
        // Defaults to true when no value is stored.
        return prefs.getBoolean(KEY_PUSH_ENABLED, true);
    }

    public boolean isPushSuspended() {
        return prefs.getBoolean(KEY_PUSH_SUSPENDED, false);
    }

    @Override
    public String getCookieValue() {
        return prefs.getString(KEY_COOKIE, "");
    }

    @Override
    public void setCookieValue(String value) {
        prefs.edit().putString(KEY_COOKIE, value).apply();
    }

    @Override
    public void setCookieDomain(String domain) {
        prefs.edit().putString(KEY_COOKIE_DOMAIN, domain).apply();
    }

    @Override
    public boolean hasCookie() {
        // A non-empty stored value counts as a cookie; the domain isn't checked.
        return !getCookieValue().isEmpty();
    }

    private <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // A missing key gives null, and callers fall back to their defaults; a parse failure
        // reported as IOException does the same.
        if (json == null) return null;
        try {
            return codec.adapter(type).fromJson(json);
        } catch (IOException e) {
            return null;
        }
    }

    private <T> void write(String key, Class<T> type, T value) {
        // The whole object is serialized and replaces the previous value under the key.
        prefs.edit().putString(key, codec.adapter(type).toJson(value)).apply();
    }
}
