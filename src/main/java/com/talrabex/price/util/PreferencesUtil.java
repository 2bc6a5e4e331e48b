/*
 * Stores the app's settings and cached user data in one private SharedPreferences file, which the
 * app_name_pref string resource names. Each typed getter and setter reads or writes under one of
 * the key constants below. They all forward to the generic get/set value methods, which fetch the
 * file through getSharedPreferences. On writes, those methods open an editor, put one value and
 * commit it before returning. Missing keys read back as null for strings and 0 for the numeric
 * accessors; the boolean reads take the default their callers pass. The contact list is the only
 * compound value and is stored as a JSON string through Gson.
 */
package com.talrabex.price.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.price.R;
import com.talrabex.price.dao.ContactList;
import com.google.gson.Gson;

/**
 * This class provides access to the shared preferences for particular Android
 * application.
 */
public final class PreferencesUtil {

	/**
	 * The key strings are the names under which values persist on the device, so changing one
	 * leaves values already saved under the old name unreachable.
	 */
	private static final String APORT_TOKEN = "aportToken";
	private static final String APORT_USER_ID = "aportUserId";
	private static final String TOKEN_LIVE = "tokenLive";

	private static final String USER_TYPE = "userType";
	private static final String USERNAME = "username";
	// person parameters
	private static final String AVATAR_NORMAL = "avatar_normal";
	private static final String AVATAR_SMALL = "avatar_small";
	private static final String BIRTHDAY_DAY = "birthday_day";
	private static final String BIRTHDAY_FORMATTED = "birthday_formatted";
	private static final String BIRTHDAY_MONTH = "birthday_month";
	private static final String BIRTHDAY_YEAR = "birthday_year";
    /**
     * Written both by setLikesCount and by setUserLikesCount, always as an int, so it has to be
     * read as an int.
     */
    private static final String LIKES_COUNT = "likes_count";
    private static final String LIKES_SUMMARY = "likes_summary";

    private static final String FIRST_NAME = "first_name";
	private static final String GENDER = "gender";
	private static final String LAST_NAME = "last_name";
	private static final String USER_EMAIL = "userEmail";

	// contact list
	private static final String GOOGLE_FRIENDS = "googleFriends";

	// android parameters
	private static final String AUTH_LAUNCH_COUNTER = "authlaunchCounter";
	private static final String LAUNCH_COUNTER= "launchCounter";
    /**
     * Read with a default of 0 and written only through setCurrentCounter.
     */
    private static final String KEY_CURRENT_COUNTER_FOR_RATE_IN_SESSION = "currentCounterInMySession";
    private static final String DEVICE_ID = "device_id";
	/**
	 * Coordinates are kept as floats because SharedPreferences offers no double type; a float
	 * holds about seven significant digits, so a value like 55.755826 can come back with its last
	 * digit changed.
	 */
	private static final String GEO_LATITUDE = "latitude";
	private static final String GEO_LONGITUDE = "longitude";
    /** Property name that stores the registration ID used by GCM service. */
    private static final String GCM_REG_ID = "gcmRegId";
    /** Property name that indicates whether the registration ID was sent or not. */
    private static final String GCM_REG_ID_SENT = "gcmRegIdSent";
    /** Property name that stores the application version associated with registration ID. */
    private static final String GCM_APP_VER = "gcmAppVer";

	/**
	 * Serializes the whole list to JSON with a new Gson instance and replaces any list stored
	 * before; a null list is written as the JSON text "null".
	 */
	public static void setGoogleFriends(Context context, ContactList list) {
		setStringValue(context, GOOGLE_FRIENDS, (new Gson()).toJson(list));
	}

	public static ContactList getGoogleFriends(Context context) {
		String json = getStringValue(context, GOOGLE_FRIENDS);
		Gson gson = new Gson();
		// Gson yields null for a missing key (null input) and for the stored text "null", and the
		// check below turns both into an empty list, so callers never get null; malformed JSON
		// throws JsonSyntaxException instead.
		ContactList list = gson.fromJson(json, ContactList.class);
		if (list == null){
			list  = new ContactList();
		}
		return list; 
	}

	public static void setGcmAppVersion(Context context, String value) {
		setStringValue(context, GCM_APP_VER, value);
	}

	public static String getGcmAppVersion(Context context) {
		return getStringValue(context, GCM_APP_VER);
	}

	public static void setGcmRegistrationId(Context context, String value) {
		setStringValue(context, GCM_REG_ID, value);
	}

	public static String getGcmRegistrationId(Context context) {
		return getStringValue(context, GCM_REG_ID);
	}

	public static void setGcmRegistrationIdSent(Context context, boolean booleanValue) {
		setBooleanValue(context, GCM_REG_ID_SENT, booleanValue);
	}

	/**
	 * Defaults to false, so a device that never stored the flag counts as not having sent its
	 * registration ID.
	 */
	public static boolean isRegistrationIdSent(Context context) {
		return getBooleanValue(context, GCM_REG_ID_SENT, false);
	}

	public static String getAportToken(Context context) {
		return getStringValue(context, APORT_TOKEN);
	}

	public static String getAportUserId(Context context) {
		return getStringValue(context, APORT_USER_ID);
	}

	public static String getAvatarNormal(Context context) {
		return getStringValue(context, AVATAR_NORMAL);
	}

	public static String getAvatarSmall(Context context) {
		return getStringValue(context, AVATAR_SMALL);
	}

	public static String getBirthdayDay(Context context) {
		return getStringValue(context, BIRTHDAY_DAY);
	}

	public static String getBirthdayFormatted(Context context) {
		return getStringValue(context, BIRTHDAY_FORMATTED);
	}

	public static String getBirthdayMonth(Context context) {
		return getStringValue(context, BIRTHDAY_MONTH);
	}

	public static String getBirthdayYear(Context context) {
		return getStringValue(context, BIRTHDAY_YEAR);
	}

	/**
	 * The generic getters return defaultValue only when the key is absent; a key stored with
	 * another type makes the platform throw ClassCastException instead.
	 */
	public static boolean getBooleanValue(Context context, String key,
			boolean defaultValue) {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getBoolean(key, defaultValue);
	}

	public static int getCurrentCounter(Context context) {
		return getIntValue(context, KEY_CURRENT_COUNTER_FOR_RATE_IN_SESSION, 0);
	}

	public static String getDeviceId(Context context) {
		return getStringValue(context, DEVICE_ID);
	}

	public static String getFirstName(Context context) {
		return getStringValue(context, FIRST_NAME);
	}

	public static float getFloatValue(Context context, String key,
			float defaultValue) {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getFloat(key, defaultValue);
	}

	public static String getGender(Context context) {
		return getStringValue(context, GENDER);
	}

	public static int getIntValue(Context context, String key, int defaultValue) {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getInt(key, defaultValue);
	}

	public static String getLastName(Context context) {
		return getStringValue(context, LAST_NAME);
	}

    /**
     * Reads 0 when never set, which cannot be told apart from a stored coordinate of exactly 0.
     */
    public static float getLatitude (Context context){
        return getFloatValue(context, GEO_LATITUDE, 0);
    }

    public static int getLaunchCounter (Context context){
        return getIntValue(context, LAUNCH_COUNTER, 0);
    }

    public static int getAuthLaunchCounter (Context context){
        return getIntValue(context, AUTH_LAUNCH_COUNTER, 0);
    }

    public static int getLikesCount (Context context){
        return getIntValue(context, LIKES_COUNT, 0);
    }

    public static String getLikesSummary (Context context){
        return getStringValue(context, LIKES_SUMMARY);
    }

    public static float getLongitude(Context context) {
        return getFloatValue(context, GEO_LONGITUDE, 0);
	}

	public static long getLongValue(Context context, String key,
			long defaultValue) {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getLong(key, defaultValue);
	}

    /**
     * The file name comes from a string resource, so every Context of the app resolves to the same
     * file. MODE_PRIVATE restricts that file to the calling application.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
		return context
				.getSharedPreferences(context.getString(R.string.app_name_pref),
						Context.MODE_PRIVATE);
	}

	/**
	 * Unlike the other generic getters, this one takes no default: an absent key yields null, and
	 * every string accessor passes that null straight to its caller.
	 */
	public static String getStringValue(Context context, String key) {
		return getSharedPreferences(context).getString(key, null);
	}

	/**
	 * An unset value reads as 0 through the long default.
	 */
	public static long getTokenLive(Context context) {
		return getLongValue(context, TOKEN_LIVE, 0);
	}

	public static String getUserEmail(Context context) {
		return getStringValue(context, USER_EMAIL);
	}

	public static String getUsername(Context context) {
		return getStringValue(context, USERNAME);
	}

	public static String getUserType(Context context) {
		return getStringValue(context, USER_TYPE);
	}

	public static void setAportToken(Context context, String value) {
		setStringValue(context, APORT_TOKEN, value);
	}

	public static void setAportUserId(Context context, String value) {
		setStringValue(context, APORT_USER_ID, value);
	}

	public static void setAvatarNormal(Context context, String value) {
		setStringValue(context, AVATAR_NORMAL, value);
	}

	public static void setAvatarSmall(Context context, String value) {
		setStringValue(context, AVATAR_SMALL, value);
	}

	public static void setBirthdayDay(Context context, String value) {
		setStringValue(context, BIRTHDAY_DAY, value);
	}

	public static void setBirthdayFormatted(Context context, String value) {
		setStringValue(context, BIRTHDAY_FORMATTED, value);
	}

	public static void setBirthdayMonth(Context context, String value) {
		setStringValue(context, BIRTHDAY_MONTH, value);
	}

	public static void setBirthdayYear(Context context, String value) {
		setStringValue(context, BIRTHDAY_YEAR, value);
	}

    /**
     * Parses the text before writing, so "12" stores 12, while null, "" or "12.5" throw
     * NumberFormatException and nothing is stored.
     */
    public static void setUserLikesCount(Context context, String count) {
        setIntValue(context, LIKES_COUNT, Integer.parseInt(count));
    }

	/**
	 * Every setter calls commit, which writes to disk synchronously before returning, so the value
	 * is saved by the time the call ends; each call costs one disk write.
	 */
	public static void setBooleanValue(Context context, String key,
			boolean value) {
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

    public static void setCurrentCounter(Context context, int counter) {
        setIntValue(context, KEY_CURRENT_COUNTER_FOR_RATE_IN_SESSION, counter);
    }

	public static void setDeviceId(Context context, String value) {
		setStringValue(context, DEVICE_ID, value);
	}

	public static void setFirstName(Context context, String value) {
		setStringValue(context, FIRST_NAME, value);
	}

	public static void setFloatValue(Context context, String key, float value) {
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void setGender(Context context, String value) {
		setStringValue(context, GENDER, value);
	}

	public static void setIntValue(Context context, String key, int value) {
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setLastName(Context context, String value) {
		setStringValue(context, LAST_NAME, value);
	}

    public static void setLatitude (Context context, float latitude){
        setFloatValue(context, GEO_LATITUDE, latitude);
    }

    public static void setLaunchCounter (Context context, int counter){
        setIntValue(context, LAUNCH_COUNTER, counter);
    }

    public static void setAuthLaunchCounter (Context context, int counter){
        setIntValue(context, AUTH_LAUNCH_COUNTER, counter);
    }

    public static void setLikesCount (Context context, int likesCount){
        setIntValue(context, LIKES_COUNT, likesCount);
    }

    public static void setLikesSummary (Context context, String likesSummary){
        setStringValue(context, LIKES_SUMMARY, likesSummary);
    }

	public static void setLongitude (Context context, float longitude){
        setFloatValue(context, GEO_LONGITUDE, longitude);
    }

	public static void setLongValue(Context context, String key, long value) {
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * SharedPreferences treats putString with a null value as removing the key, so storing null
	 * makes the matching getter read null again.
	 */
	public static void setStringValue(Context context, String key,
			String value) {
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setTokenLive(Context context, long value) {
		setLongValue(context, TOKEN_LIVE, value);
	}

	public static void setUserEmail(Context context, String value) {
		setStringValue(context, USER_EMAIL, value);
	}

	public static void setUsername(Context context, String value) {
		setStringValue(context, USERNAME, value);
	}

	public static void setUserType(Context context, String value) {
		setStringValue(context, USER_TYPE, value);
	}

}
