/*
 * Wraps the app's single private preferences file "Conf" to store login, profile and setting
 * values under fixed keys. saveUserBean writes a whole user profile and getUserBean reads it back
 * into a new UserBean, while clearAccountInfo removes those profile keys on logout. The "WithUser"
 * methods add the current SESSION value to the key, so their values belong to one login session.
 * LouUrl.exchangeKey uses this class to read and store TOKEN_ID.
 */
package com.obvotec.house.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvotec.house.beans.UserBean;

public class SharePre {

    /**
     * Every instance opens the same "Conf" file, so separate SharePre objects see each other's
     * writes.
     */
    private SharedPreferences preferences;
    public static final String TOKEN_ID = "token_id";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_AVATAR = "avatar";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String SESSION = "session";
    public static final String USER_NAME = "userName";
    public static final String REPLY_CNT = "replyCnt";
    public static final String NEWEST_VER = "newestVer";

    public SharePre(Context context) {
        preferences = context.getSharedPreferences("Conf", Context.MODE_PRIVATE);
    }

    public void set(String key, String value) {
        // commit() writes to disk synchronously before returning; the three set overloads differ
        // only in value type.
        preferences.edit().putString(key, value).commit();
    }

    public void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void set(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * 设置跟用户相关的属性
     */
    public void setWithUser(String key, int value) {
        // Example: key "replyCnt" with session "abc" is stored as "replyCntabc"; with no session
        // saved the suffix is the text "null", so values written while logged out share keys.
        String fullKey = key + preferences.getString(SESSION, null);
        preferences.edit().putInt(fullKey, value).commit();
    }

    /**
     * 获取跟用户相关的属性
     */
    public int getIntWithUser(String key, int defVal) {
        // Must be paired with setWithUser under the same session, otherwise the composed key
        // differs and defVal is returned.
        String fullKey = key + preferences.getString(SESSION, null);
        return preferences.getInt(fullKey, defVal);
    }


    /**
     * 设置跟用户相关的属性
     */
    public void setWithUser(String key, String value) {
        String fullKey = key + preferences.getString(SESSION, null);
        preferences.edit().putString(fullKey, value).commit();
    }

    /**
     * 获取跟用户相关的属性
     */
    public String getWithUser(String key, String defVal) {
        String fullKey = key + preferences.getString(SESSION, null);
        return preferences.getString(fullKey, defVal);
    }


    /**
     * 用户退出的时候需要调用的方法
     */
    public void clearAccountInfo() {
        // Removes only the fixed profile keys; TOKEN_ID, NEWEST_VER and session-suffixed keys
        // survive logout. apply() writes in the background, so this returns before the removal
        // reaches disk.
        preferences.edit().remove(SESSION)
                .remove(USER_NAME)
                .remove(USER_GENDER)
                .remove(USER_AVATAR)
                .remove(SESSION)
                .remove(PHONE_NUMBER)
                .remove("age_type_no").remove("job_type_no").remove("const_type_no").remove("describe")
                .remove("house_state").apply();
    }

    /**
     * 获取完整的用户信息
     */
    public UserBean getUserBean() {
        UserBean userBean = new UserBean();
        String gender = preferences.getString(USER_GENDER, null);
        String userName = preferences.getString(USER_NAME, null);
        String avatar = preferences.getString(USER_AVATAR, null);
        String phoneNumber = preferences.getString(PHONE_NUMBER, null);
        String age = preferences.getString("age_type_no", null);
        String job = preferences.getString("job_type_no", null);
        String const_type_no = preferences.getString("const_type_no", null);
        String describe = preferences.getString("describe", null);
        String session = preferences.getString(SESSION, null);
        // -1 is the value reported when no house state has been saved.
        int house_state = preferences.getInt("house_state",-1);


        userBean.setSession(session);
        // The one stored gender string fills both the sex and the gender fields.
        userBean.setSex(gender);

        userBean.setGender(gender);
        userBean.setName(userName);
        userBean.setAvatar(avatar);
        userBean.setPhoneNumber(phoneNumber);

        userBean.setAge_type_no(age);
        userBean.setJob_type_no(job);
        userBean.setConst_type_no(const_type_no);
        userBean.setDescribe(describe);
        userBean.setHouse_state(house_state);
        return userBean;
    }

    /**
     * 保存完整的用户信息
     */
    public void saveUserBean(UserBean userBean) {
        String phoneNumber = userBean.getPhoneNumber();
        // TextUtils.isDigitsOnly reads the string's length, so the phone number must be non-null.
        // A number with any non-digit is treated as encrypted and decrypted with LouRSA before
        // saving; "" counts as digits-only.
        if (!TextUtils.isDigitsOnly(userBean.getPhoneNumber()))
            phoneNumber = LouRSA.getLouRSA().decrypt(userBean.getPhoneNumber());
        // The sex value is stored under USER_GENDER, the same key getUserBean reads back into both
        // sex and gender.
        preferences.edit()
                .putString(SESSION, userBean.getSession())
                .putString(USER_GENDER, userBean.getSex())
                .putString(USER_NAME, userBean.getName())
                .putString(USER_AVATAR, userBean.getAvatar())
                .putString(PHONE_NUMBER, phoneNumber)
                .putString("age_type_no", userBean.getAge_type_no())
                .putString("job_type_no", userBean.getJob_type_no())
                .putString("const_type_no", userBean.getConst_type_no())
                .putString("describe", userBean.getDescribe())
                .putInt("house_state",userBean.getHouse_state())
                .apply();


    }


    public String getStrValue(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    /**
     * Returns null when the key is absent; TOKEN_ID is read this way by LouUrl.exchangeKey.
     */
    public String getStrValue(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBolValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getIntVal(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public int getIntVal(String key) {
        // A missing key reads as 0.
        return preferences.getInt(key, 0);
    }

}
