/*
 * Reads and writes the app's settings in the private SharedPreferences file "fortune". Each
 * setting has a fixed key and a default that is returned when it was never set.
 */
package jp.co.cylavik.sikou.fortune.model;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in SharedPreferences. */
public class PreferencesManager {
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("fortune", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        // apply() writes to disk in the background, but the new value is in memory at once, so a
        // get right after a put already sees it.
        preferences.edit().putString(key, value).apply();
    }

    /** The monthly contract's date, "" when there is none. */
    public String getContractDate() {
        return preferences.getString("contractDate", "");
    }

    public void setContractDate(String contractDate) {
        put("contractDate", contractDate);
    }

    /** The group MenuListActivity lists; the text "null" until one is chosen. */
    public String getShownMenuListCategory() {
        return preferences.getString("shownMenuListCategory", "null");
    }

    public void setShownMenuListCategory(String category) {
        put("shownMenuListCategory", category);
    }

    public boolean isReviewd() {
        return preferences.getBoolean("isReviewd", false);
    }

    public void setReviewd(boolean reviewed) {
        // This is the only setting stored as a boolean, so it must be read through isReviewd and
        // not through a string getter.
        preferences.edit().putBoolean("isReviewd", reviewed).apply();
    }

    /** "1" when the server asks for the ad to be shown. */
    public String getShowAdFlag() {
        return preferences.getString("showAdFlag", "0");
    }

    public void setShowAdFlag(String showAdFlag) {
        put("showAdFlag", showAdFlag);
    }
}
