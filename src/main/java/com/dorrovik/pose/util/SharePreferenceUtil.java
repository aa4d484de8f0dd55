/*
 * Static helpers over SharedPreferences that store settings, the login token and the cached user,
 * and that keep feed lists as JSON. Most values go in the file named by SETTING; the recommended
 * feed list goes in the file named by RECOMMEND. Each write commits synchronously before it
 * returns. Feed lists are read in full, changed in memory and written back whole, so a change
 * means one full JSON parse and one full serialization.
 */
package com.dorrovik.pose.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtil {
    /**
     * The file name stays exactly as it is, because earlier stored data is read back under it.
     */
    public static final String SETTING= "SETING";
    public static final String RECOMMEND="RECOMMEND";
    
    /**
     * A null context or an empty key returns def without opening preferences; the int and long
     * getters behave the same way.
     */
    public static boolean getBoolData(Context context, String key, boolean def) {
        if (context == null || TextUtils.isEmpty(key)) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        def = sp.getBoolean(key, def);
        return def;
    }
    
    public static void saveBoolData(Context context, String key, boolean data) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static long getLongData(Context context, String key, long def) {
        if (context == null || TextUtils.isEmpty(key)) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        def = sp.getLong(key, def);
        return def;
    }
    
    public static void saveLongData(Context context, String key, long data) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, data);
        editor.commit();
    }
    
    public static String getStringData(Context context, String key, String def) {

        return getStringData(context, key, def,SETTING);
    }

    /**
     * Also returns def when spName is empty, which lets callers choose the file without their own
     * checks.
     */
    public static String getStringData(Context context, String key, String def,String spName) {

        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(spName)) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences(spName, context.MODE_PRIVATE);
        def = sp.getString(key, def);
        return def;
    }
    
    public static void saveStringData(Context context, String key, String data) {
        saveStringData(context, key, data, SETTING);
    };

    /**
     * Only an empty file name is checked here; context and key are passed on as given.
     */
    public static void saveStringData(Context context, String key, String data, String spName) {

        if (TextUtils.isEmpty(spName)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(spName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, data);
        editor.commit();
    }
    
    public static int getIntData(Context context, String key, int def) {
        if (context == null || TextUtils.isEmpty(key)) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        def = sp.getInt(key, def);
        return def;
    }
    
    public static void saveIntData(Context context, String key, int data) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, data);
        editor.commit();
    }
    
    /**
     * All keys are removed in one editor, so a single commit applies them together; a null or
     * empty array does nothing.
     */
    public static void clearValuesByKey(Context context, String[] keys) {
        if (context == null || keys == null || keys.length <= 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
    
    /**
     * A null context gives null. Otherwise a token object always comes back, and when nothing has
     * been saved it holds an empty token and uid and an expiry of -1.
     */
    public static Oauth2AccessToken getAccessToken4wb(Context context) {
        Oauth2AccessToken accessToken = null;
        if (context == null) {
            return accessToken;
        }
        accessToken = new Oauth2AccessToken();
        
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        // Any exception while reading the stored values is only logged, and the partly filled
        // token is still returned.
        try {
            accessToken.setToken(sp.getString("accessToken4wb", ""));
            accessToken.setUid(sp.getString("openId4wb", ""));
            long expire = sp.getLong("expiredAt4wb", -1);
            accessToken.setExpiresTime(expire);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }
    
    /**
     * The token, the expiry and the uid are written in one commit, so a later read finds all three
     * together.
     */
    public static void saveAccessToken4wb(Context context, String accessToken, long expiredAt, String uid) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("accessToken4wb", accessToken);
        editor.putLong("expiredAt4wb", expiredAt);
        editor.putString("openId4wb", uid);
        editor.commit();
    }
    
    /**
     * Also removes "userJson", so getUser returns null afterwards. UID is reset to LOGIN_NONE.
     */
    public static void clearSinaWeiboInfo(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SETTING, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("accessToken4wb");
        editor.remove("expiredAt4wb");
        editor.remove("openId4wb");
        editor.remove("userJson4wb");
        editor.remove("userJson");
        editor.commit();
        AppData.UID = AppData.LOGIN_NONE;
        MyApplication.getInstance().setUser();
    }



    /**
     * Returns null when no user JSON is stored or when the JSON cannot be parsed.
     */
    public static User getUser(Context context) {
        User user = null;
        if (context == null) {
            return user;
        }
        String json = getStringData(context, "userJson", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = MyApplication.getGson();
            Type type = new TypeToken<User>(){}.getType();
            try {
                user = gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return user;
    }
    
    /**
     * Puts the new items in front of the stored list, for example stored [A, B] plus [C] gives [C,
     * A, B]. Missing or unparsable JSON starts a new list. Duplicates are not checked and there is
     * no size limit.
     */
    public static void addFeeds(Context ctx, ArrayList<Photo> list, boolean isRecommend) {
        if (ctx == null || list == null || list.size() == 0) {
            return;
        }
        String json = null;
        if (isRecommend) {
        	json = SharePreferenceUtil.getStringData(ctx, "recommendfeedList", null, RECOMMEND);
        } else {
        	json = SharePreferenceUtil.getStringData(ctx, "feedList", null);
        }
        Gson gson = MyApplication.getGson();
        Type type = new TypeToken<ArrayList<Photo>>(){}.getType();
        ArrayList<Photo> bean = null;
        try {
            // When json is null, Gson returns null here, and the check below then starts from an
            // empty list.
            bean = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (bean == null) {
            bean = new ArrayList<Photo>();
        }
        bean.addAll(0, list);
        if (isRecommend) {
        	SharePreferenceUtil.saveStringData(ctx, "recommendfeedList", gson.toJson(bean),RECOMMEND);
        } else {
        	SharePreferenceUtil.saveStringData(ctx, "feedList", gson.toJson(bean));
        }
    }
    
    /**
     * Wraps one photo in a list so it follows the same prepend path as a batch.
     */
    public static void addFeeds(Context ctx, Photo photo, boolean isRecommend) {
        if (ctx == null || photo == null) {
            return;
        }
        ArrayList<Photo > list = new ArrayList<Photo>();
        list.add(photo); 
        addFeeds(ctx, list, isRecommend);
    }
    
    /**
     * Replaces the first stored photo whose id matches. Which list is changed depends on login
     * state, not on a parameter: logged-out users use the recommended list. An id of -1 is
     * ignored.
     */
    public static void updatePhotoItemById(Context ctx, long id, Photo photo) {
        if (ctx == null || id == -1 || photo == null) {
            return;
        }
        String json = null; 
        if (AppData.LOGIN_NONE.equals(AppData.UID)) {
        	json = SharePreferenceUtil.getStringData(ctx, "recommendfeedList", null,RECOMMEND);
        } else {
        	json = SharePreferenceUtil.getStringData(ctx, "feedList", null);
        }
        Gson gson = MyApplication.getGson();
        Type type = new TypeToken<ArrayList<Photo>>(){}.getType();
        ArrayList<Photo> bean = null;
        try {
            bean = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // When a list is stored it is always written back, even when no id matched; when nothing
        // is stored, nothing is written.
        if (bean != null) {
            int index = 0;
            for (Photo item : bean) {
                if (id == item.getId()) {
                    bean.set(index, photo);
                    break;
                }
                index ++;
            }
            if (AppData.LOGIN_NONE.equals(AppData.UID)) {
            	SharePreferenceUtil.saveStringData(ctx, "recommendfeedList", gson.toJson(bean),RECOMMEND);
            } else {
            	SharePreferenceUtil.saveStringData(ctx, "feedList", gson.toJson(bean));
            }
        }
    }
    
}
