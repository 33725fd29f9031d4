/*
 * Persists session and settings in the default SharedPreferences, storing objects as Gson JSON
 * strings under fixed keys. Most reads and writes go through put and get, which use null as the
 * missing value, so an absent key and a cleared one look the same. Login state comes only from
 * whether user JSON is stored; saveClient writes it and clearClient removes it together with the
 * token. Countries come from a bundled asset file instead of preferences and are kept in a static
 * array that every instance shares after the first load.
 */
package com.zaldara.adviceapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldara.adviceapp.adapters.items.Category;
import com.zaldara.adviceapp.models.Country;
import com.zaldara.adviceapp.models.Enums;
import com.zaldara.adviceapp.models.LastKnownUserStatus;
import com.zaldara.adviceapp.models.User;
import com.zaldara.adviceapp.models.response.LoginResponse;
import com.google.gson.Gson;

public class LocalStorage {
    public static final String CLIENT_TOKEN = "client_token";
    public static final String USER = "user";
    public static final String CATEGORIES = "categories";
    private static final String USER_STATUS = "user_status";
    private static final String NEW_USER = "new_user";
    private static final String HIDE_HELPER_CARD = "hide_helper_card";
    private static final String LAST_PROCESSED_ANSWER_TIME = "last_processed_answer_time";
    /**
     * Static, so it is loaded once per process and shared by all instances; it stays null until
     * getCountries runs.
     */
    private static Country[] countries = null;
    Context context;
    SharedPreferences preferences;
    Category[] categories;

    public LocalStorage(Context c) {
        this.context = c;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences return the new value at
     * once.
     */
    public void put(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public void clear(String key) {
        this.preferences.edit().remove(key).apply();
    }

    public void saveClientToken(String token) {
        put(CLIENT_TOKEN, token);
    }

    /**
     * Returns null when the key is absent, and callers read null as "not stored".
     */
    public String get(String key) {
        return this.preferences.getString(key, null);
    }

    public String getClientToken() {
        return get(CLIENT_TOKEN);
    }

    /**
     * Writes token and user as two separate edits; isLoggedIn depends only on the user entry.
     */
    public void saveClient(LoginResponse loginResponse) {
        saveClientToken(loginResponse.clientToken);
        saveUser(loginResponse.user);
    }

    public void saveUser(User user) {
        String userString = new Gson().toJson(user);
        put(USER, userString);
    }

    public boolean isLoggedIn() {
        return (getUser() != null);
    }

    public User getUser() {
        String userStr = get(USER);
        return (userStr == null) ? null : new Gson().fromJson(userStr, User.class);
    }

    public void saveCategories(Category[] categories) {
        String categoriesStr = new Gson().toJson(categories, Category[].class);
        put(CATEGORIES, categoriesStr);
    }

    /**
     * While the field is null, this parses the stored JSON on every call; with nothing stored it
     * returns an empty array, so callers loop over nothing instead of getting null.
     */
    public Category[] getCategories() {
        Category[] categoryArray;
        if (this.categories != null)
            categoryArray = this.categories;
        else {
            String categoriesStr = get(CATEGORIES);
            categoryArray = (categoriesStr != null) ?
                    new Gson().fromJson(categoriesStr, Category[].class) : new Category[]{};
        }
        return categoryArray;
    }

    /**
     * Linear scan by id; with no match, including an empty category list, it yields the
     * placeholder "?".
     */
    public String getCategoryName(int categoryId) {
        Category[] categories = getCategories();
        for (Category category : categories) {
            if (category.categoryId == categoryId) {
                return category.categoryName;
            }
        }
        // return with invalid category name
        return "?";
    }

    /**
     * Any object is serialised by Gson reflection, and it must be read back with the matching
     * class, as getUser does.
     */
    public void save(String key, Object value) {
        String cachedValue = new Gson().toJson(value);
        put(key, cachedValue);
    }

    public Category getCategory(int categoryId) {
        Category[] categories = getCategories();
        for (Category category : categories)
            if (category.categoryId == categoryId) {
                return category;
            }
        // return with invalid category
        return null;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        this.preferences.edit().putInt(key, value).apply();
    }

    /**
     * Loads the asset first if needed, then scans; an unknown id returns null.
     */
    public Country getCountryById(int id) {
        if (countries == null)
            getCountries();
        Country result = null;
        for (Country c : countries)
            if (c.id == id) {
                result = c;
                break;
            }

        return result;
    }

    public Country[] getCountries() {
        if (countries == null)
            countries =
                    new Gson().fromJson(Utilities.getAssetFileContents("countryCodes.json", context),
                            Country[].class);

        return countries;
    }

    public void clearClient() {
        clear(CLIENT_TOKEN);
        clear(USER);
    }

    /**
     * A missing entry is not just defaulted: AVAILABLE is saved, so later calls read it back from
     * storage.
     */
    public LastKnownUserStatus getLastKnownUserStatus() {
        String lastKnownUserStatus = get(USER_STATUS);
        LastKnownUserStatus status;
        if (lastKnownUserStatus == null) { // default status
            status = setLastKnownUserStatus(Enums.UserStatus.AVAILABLE);
        } else
            status = new Gson().fromJson(lastKnownUserStatus, LastKnownUserStatus.class);

        return status;
    }

    public LastKnownUserStatus setLastKnownUserStatus(Enums.UserStatus status) {
        LastKnownUserStatus lastKnownUserStatus = new LastKnownUserStatus(status);
        save(USER_STATUS, lastKnownUserStatus);
        return lastKnownUserStatus;
    }

    /**
     * Reads and flips the flag in one step: the first call on a fresh install returns true and
     * stores false, and every later call returns false.
     */
    public boolean isNewUser() {
        boolean result = true;
        if (preferences.getBoolean(NEW_USER, true)) {
            preferences.edit().putBoolean(NEW_USER, false).apply();
        } else
            result = false;
        return result;
    }

    /**
     * Wipes every key, then writes NEW_USER as false, so isNewUser keeps returning false after a
     * full clear.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putBoolean(NEW_USER, false);
        editor.apply();
    }

    public void dismissHelperCard() {
        preferences.edit().putBoolean(HIDE_HELPER_CARD, true).apply();
    }

    /**
     * Visible by default until dismissHelperCard stores the hide flag.
     */
    public boolean isHelperCardVisible() {
        return !preferences.getBoolean(HIDE_HELPER_CARD, false);
    }

    /**
     * Allows processing an answer only if the last one was processed more than the allowed gap ago.
     */
    public boolean canProcessAnswer() {
        // With no timestamp stored, the default 0 makes the gap huge, so the first answer is
        // always allowed.
        long last = preferences.getLong(LAST_PROCESSED_ANSWER_TIME, 0);
        int ALLOWED_ANSWER_GAP = 3 * 1000; // in milli-seconds
        // Example: last saved at 10000 ms and now 12500 gives 2500, which is not over 3000, so
        // false; at 13001 it is true.
        return System.currentTimeMillis() - last > ALLOWED_ANSWER_GAP;
    }

    public void saveLastProcessedAnswerTime() {
        // commit writes synchronously, so the timestamp is stored before this returns.
        preferences.edit().putLong(LAST_PROCESSED_ANSWER_TIME, System.currentTimeMillis()).commit();
    }
}
