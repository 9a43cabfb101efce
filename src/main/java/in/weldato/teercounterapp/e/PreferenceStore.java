/*
 * Wraps the private "TeerCounterPref" shared preferences file and holds one editor for all writes.
 * Each save method puts its values and calls commit, which writes them synchronously, while
 * getters read with fixed defaults. It stores the app version limits, the last ad time, login
 * details and the chat availability flag.
 */
package in.weldato.teercounterapp.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.weldato.teercounterapp.model.User;

public class PreferenceStore {
    Context context;
    SharedPreferences prefs;
    /**
     * Every save method reuses this one editor, so any value put but not yet committed goes out
     * with the next commit.
     */
    SharedPreferences.Editor editor;

    int mode = Context.MODE_PRIVATE;

    public PreferenceStore(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("TeerCounterPref", mode);
        editor = prefs.edit();

    }

    public void saveVersions(int minVersion, int latestVersion) {
        editor.putInt("min_version", minVersion);
        editor.putInt("latest_version", latestVersion);
        editor.commit();
    }

    public void saveLastAdTime(long currentTime) {
        editor.putLong("last_ad_time", currentTime);
        editor.commit();
    }

    public void saveLogin(long user_id, String name, String mobile_no, String key) {
        // The id is stored as a string, which is how getUser reads it back.
        editor.putString("user_id", user_id + "");
        editor.putString("name", name);
        editor.putString("mobile_no", mobile_no);
        editor.putString("apikey", key);
        // isLoggedIn stays false until this runs.
        editor.putBoolean("isLoggedIn", true);
        editor.commit();
    }

    public void setChatAvailability(boolean status) {
        editor.putBoolean("chat_availability", status);
        editor.commit();
    }

    /**
     * Returns true when more than three minutes (180000 ms) have passed since the time saved by
     * saveLastAdTime. With no saved time, the default of 0 makes it true. With 1000000 saved, a
     * current time of 1180000 gives false and 1180001 gives true. It does not record the new time
     * itself.
     */
    public boolean shouldShowAd() {
        long current_time = System.currentTimeMillis();
        long lastAdTime = prefs.getLong("last_ad_time", 0);
        Log.e("TIME", current_time + "  " + lastAdTime);
        long timeDiff = current_time - lastAdTime;
        if (timeDiff > (3 * 60 * 1000)) {
            return true;
        } else {
            return false;
        }
    }

    public int getMinVersion() {
        return prefs.getInt("min_version", 0);
    }

    public boolean isChatAvailable() {
        // Defaults to true when no status has been saved.
        return prefs.getBoolean("chat_availability", true);
    }

    public boolean isWaiting() {
        return prefs.getBoolean("isWaiting", false);
    }

    public String getName() {
        return prefs.getString("name", null);
    }

    public String getMobileNo() {
        return prefs.getString("mobile_no", null);
    }

    /**
     * Returns null when no user id is stored; name and mobile may still be null.
     */
    public User getUser() {
        if (prefs.getString("user_id", null) != null) {
            User user = new User(
                    prefs.getString("user_id", null),
                    prefs.getString("name", null),
                    prefs.getString("mobile_no", null)
            );
            return user;
        } else {
            return null;
        }
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

}
