/*
 * Holds the hide-icon, fake-passcode and fake-crash options and persists them through Utilities
 * preferences. save writes the passcode under its own key and all three options as JSON under
 * "Settings". load parses that JSON but reads the passcode back from its own key, and it falls
 * back to defaults when the JSON is absent, empty or unparsable.
 */
package com.lanvozo.lockphotos.model;

import android.content.Context;
import android.util.Log;

import com.lanvozo.lockphotos.image.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
    private static String settingsKey = "Settings";
    private static String hideIconKey = "hide_icon_tag";
    private static String fakePasscodeKey = "fake_passcode_tag";
    private static String fakeCrashKey = "fake_crash_tag";

    private boolean hideIcon = false;
    private String fakePasscode = "";
    private boolean fakeCrash;

    public static AppSettings load(Context context) {
        String jsonStr = Utilities.getPreference(settingsKey, context);
        if (jsonStr != null && !jsonStr.equals("")) {
            Log.v("debug", "json string loaded");
            try {
                JSONObject json = new JSONObject(jsonStr);
                AppSettings settings = new AppSettings();
                // Order matters here: setHideIcon clears the passcode, so the passcode has to be
                // set after it.
                settings.setHideIcon(json.getBoolean(hideIconKey));
                settings.setFakePasscode(Utilities.getPreference(fakePasscodeKey, context));
                // fake_crash_tag may be absent from the JSON, in which case fakeCrash stays false.
                if(json.has(fakeCrashKey))
                    settings.setFakeCrash(json.getBoolean(fakeCrashKey));
                return settings;
            } catch (JSONException e) {
                // A missing hide_icon_tag also ends up here, and load then returns a default
                // object.
                e.printStackTrace();
            }
        }
        return new AppSettings();
    }

    public void setFakePasscode(String fakePasscode) {
        this.fakePasscode = fakePasscode;
    }

    public void setHideIcon(boolean hideIcon) {
        this.hideIcon = hideIcon;
        // Every change to hideIcon resets the fake passcode to empty.
        fakePasscode = "";
    }

    public boolean isHideIcon() {
        return hideIcon;
    }

    public String getFakePasscode() {
        return fakePasscode;
    }

    public void save(Context context) throws JSONException {
        Log.v("debug", "save settings");
        Utilities.savePreference(fakePasscode, context, fakePasscodeKey);
        Utilities.savePreference(toJson(), context, settingsKey);
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(hideIconKey, hideIcon);
        json.put(fakePasscodeKey, fakePasscode);
        json.put(fakeCrashKey, fakeCrash);
        return json.toString();
    }

    public void setFakeCrash(boolean fakeCrash) {
        this.fakeCrash = fakeCrash;
    }

    public boolean isFakeCrash() {
        return fakeCrash;
    }
}
