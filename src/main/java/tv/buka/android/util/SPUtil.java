/*
 * Reads and writes one private preferences file. put picks the typed setter from the value's
 * runtime class and get picks the getter from the default's class, so a key must be written and
 * read with the same type. saveUserInfo and logout each change all the session keys in a single
 * edit.
 */
package tv.buka.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;

import tv.buka.android.entity.UserInfoEntity;

/**
 * SharedPreferences helper; values come back typed like the default passed to get.
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Anything that is not an Integer, Boolean, Float or Long, such as a String or a Double,
        // is stored as its toString text.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // Reading a key with a default whose type differs from the stored value throws
        // ClassCastException, for example a key stored as the String "5" and read with default 0.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * The form the login password is kept in: SHA-256 of the user id and the password, so the
     * password itself is never stored. Call after saveUserInfo.
     */
    public static String passwordHash(Context context, String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The salt is the user id plus a colon; for example user 42 hashes "42:" followed by
            // the password, and with no stored id the prefix is "0:". The 32 digest bytes encode
            // to 44 Base64 characters.
            md.update((get(context, ConstantUtil.USER_ID, 0) + ":").getBytes("UTF-8"));
            return Base64.encodeToString(md.digest(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveUserInfo(Context context, UserInfoEntity entity) {
        // One editor and one apply, so the five keys change together.
        sp(context).edit()
                .putInt(ConstantUtil.USER_ID, entity.user.user_id)
                .putString(ConstantUtil.TOKEN, entity.token)
                .putBoolean(ConstantUtil.IS_LOGIN, true)
                .putString(ConstantUtil.NICKNAME, entity.user.user_nickname)
                .putString(ConstantUtil.USER_AVATAR, entity.user.user_avatar_url)
                .apply();
    }

    public static void logout(Context context) {
        // IS_LOGIN is set to false rather than removed, and the stored password is removed along
        // with the other session keys.
        sp(context).edit()
                .putBoolean(ConstantUtil.IS_LOGIN, false)
                .remove(ConstantUtil.USER_ID)
                .remove(ConstantUtil.TOKEN)
                .remove(ConstantUtil.NICKNAME)
                .remove(ConstantUtil.USER_AVATAR)
                .remove(ConstantUtil.PASSWORD)
                .apply();
    }
}
