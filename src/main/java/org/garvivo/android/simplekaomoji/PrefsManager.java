package org.garvivo.android.simplekaomoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

/**
 * preference manager
 */
@SuppressLint({ "CommitPrefEdits", "NewApi" })
public class PrefsManager {

    /** name of preference */
    private static String PREF_NAME = "PREF_GARVIVO";

    /** whether use apply or not. */
    private static boolean USE_APPLY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    /** instance */
    private static PrefsManager instance = new PrefsManager();

    /** preference object */
    private SharedPreferences preferences;

    /**
     * get preference manager
     * @return preference manager
     */
    public static synchronized PrefsManager getInstance() {
        // The instance is created when the class loads, so this always returns the same object.
        return instance;
    }

    /**
     * commit editor.
     * @param editor editor
     */
    private void commitEditor(Editor editor) {
        // apply() updates memory at once and writes to disk in the background without a result.
        // commit() blocks and is used only below API 9, where apply() does not exist.
        if(USE_APPLY) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * constructor
     */
    protected PrefsManager() {
    }

    /**
     * initialize
     * @param con context
     */
    public void init(Context con) {
        // Must be called before any get or put. Every accessor dereferences preferences, so
        // calling one earlier throws NullPointerException.
        preferences = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * set boolean value
     * @param key key
     * @param value value
     */
    public void putBoolean(String key, boolean value) {
        // Each put opens and commits its own editor, so two puts are two separate writes, not one
        // atomic change.
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    /**
     * get boolean value
     * @param key key
     * @param defaultValue default value.
     * @return value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /*
     * save int type value
     */
    public void putInt(String key, int value) {
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        commitEditor(editor);
    }

    /*
     * save long type value
     */
    public void putLong(String key, long value) {
        Editor editor = preferences.edit();
        editor.putLong(key, value);
        commitEditor(editor);
    }

    /*
     * save String type value
     */
    public void putString(String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        commitEditor(editor);
    }

    /*
     * get int type value
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /*
     * get long type value
     */
   public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /*
     * get String type value
     */
   public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /*
     * is first copy ?
     */
    public boolean isFirstCopy() {
        // Defaults to true, so a fresh install counts as a first copy until setFirstCopy(false) is
        // stored.
        return getBoolean("pref_is_first_copy", true);
    }

    /*
     * set copy result.
     */
    public void setFirstCopy(boolean firstCopy) {
        putBoolean("pref_is_first_copy", firstCopy);
    }

    /*
     * is copy when long tap ?
     */
    public boolean isCopyWithLongTap() {
        return getBoolean("pref_is_copy_with_long_tap", false);
    }

    /*
     * set copy with long result.
     */
    public void setCopyWithLongTap(boolean copyWithLongTap) {
        putBoolean("pref_is_copy_with_long_tap", copyWithLongTap);
    }

    /*
     * is first gacha ?
     */
    public boolean isFirstGacha() {
        return getBoolean("pref_is_first_gacha", true);
    }

    /*
     * set first gacha result.
     */
    public void setFirstGacha(boolean firstGacha) {
        putBoolean("pref_is_first_gacha", firstGacha);
    }

    /**
     * get last reward video watched time.
     */
    public long getLastRewardVideoTime() {
        // The key strings are what is stored on disk. Changing the spelling of any key here would
        // leave values already saved unreachable.
        return getLong("pref_last_reward_videwo_time", 0);
    }

    /**
     * set last reward video watched time.
     */
    public void setLastRewardVideoTime(long time) {
        putLong("pref_last_reward_videwo_time", time);
    }

    /**
     * get kaomoji gacha star.
     */
    public int getGameGachaStar() {
        // A fresh install starts with 5 stars. scheduleGachaRecovery treats 5 or more as full.
        return getInt("pref_game_gacha_star", 5);
    }

    /**
     * set kaomoji gacha star;
     */
    public void setGameGachaStar(int count) {
        putInt("pref_game_gacha_star", count);
    }


    /**
     * get recover time for gacha.
     * @return time
     */
    public long getRecoverTimeForStar() {
        return getLong("pref_recover_time_for_star", 0);
    }

    /**
     * set recover time for gacha.
     */
    public void setRecoverTimeForStar(long time) {
        putLong("pref_recover_time_for_star", time);
    }

    /**
     * get install referrer.
     */
    public String getInstallReferrer() {
        // Returns "organic" when no referrer has been stored.
        return getString("pref_install_referrer", "organic");
    }

    /**
     * set install referrer.
     */
    public void setInstallReferrer(String referrer) {
        putString("pref_install_referrer", referrer);
    }

    /**
     * get launch time.
     * @return time
     */
    public long getLastLaunchTime() {
        return getLong("pref_last_launch_time", 0L);
    }

    /**
     * set launch time
     * @param time time
     */
    public void setLastLaunchTime(long time) {
        putLong("pref_last_launch_time", time);
    }

    /**
     * set bonus stamp.
     * @param stamp stamp
     */
    public void setBonusStamp(String stamp) {
        // LocalPushScheduler.saveBonusStamps stores entries as "category,subCategory,page" joined
        // by "&".
        putString("pref_4bouns_stamp", stamp);
    }

    /**
     * get bonus stamp
     * @return stamp
     */
    public String getBonusStamp() {
        // With the empty default, split("&") yields one empty part, so getBonusStamps returns
        // null.
        return getString("pref_4bouns_stamp", "");
    }

    /**
     * get local push start time
     * @return start time
     */
    public long getLocalPushStartTime() {
        // 0 means no start time yet. KaomojiApplication sets it on the first launch.
        return getLong("pref_key_local_push_start_time", 0L);
    }

    /**
     * set local push start time
     * @param startTime start time
     */
    public void setLocalPushStartTime(long startTime) {
        putLong("pref_key_local_push_start_time", startTime);
    }

    /**
     * set is sound enabled
     * @param flag flag
     */
    public void setSoundEnabled(boolean flag) {
        putBoolean("pref_enable_sound", flag);
    }

    /**
     * get is sound enabled
     * @return flag
     */
    public boolean isSoundEnabled() {
        return getBoolean("pref_enable_sound", true);
    }

    /**
     * set gacha notification flag
     * @param flag flag
     */
    public void setGachaNotificationEnabled(boolean flag) {
        putBoolean("pref_enable_gacha_notification", flag);
    }

    /**
     * get gacha notification flag
     * @return flag
     */
    public boolean isGachaNotificationEnabled() {
        return getBoolean("pref_enable_gacha_notification", false);
    }

    /**
     * get local push status
     */
    public int getLocalPushStatus() {
        // 0 means no local push has been sent. LocalPushScheduler.sendLocalPush explains the other
        // values.
        return getInt("pref_local_push_status", 0);
    }

    /**
     * set local push status
     */
    public void setLocalPushStatus(int status) {
        putInt("pref_local_push_status", status);
    }

    /**
     * get last setting page tap time
     */
    public long getLastSettingTapTime() {
        return getLong("pref_get_last_setting_tap_time", 0L);
    }

    /**
     * set last setting page tap time
     */
    public void setLastSettingTapTime(long tapTime) {
        putLong("pref_get_last_setting_tap_time", tapTime);
    }

    /**
     * set tapped review in setting
     */
    public void setTappedReviewInSetting(boolean flag) {
        putBoolean("pref_tapped_review_in_setting", flag);
    }

    /**
     * get tapped review in setting
     */
    public boolean isTappedReviewInSetting() {
        return getBoolean("pref_tapped_review_in_setting", false);
    }

    /*
     * set category position
     */
    public void setCategoryPosition(int position) {
        putInt("pref_category_position", position);
    }

    /*
     * set category sub position
     */
    public void setCategorySubPosition(int subPosition) {
        putInt("pref_category_sub_position", subPosition);
    }

    /*
     * get category position
     */
    public int getCategoryPosition() {
        // A fresh install starts at category position 1 and sub position 0.
        return getInt("pref_category_position", 1);
    }

    /*
     * get category sub position
     */
    public int getCategorySubPosition() {
        return getInt("pref_category_sub_position", 0);
    }

    /*
     * get category new or not
     */
    public boolean isNewCategory(int position) {
        // The key is built per position, e.g. position 3 reads "pref_new_category_3".
        return getBoolean("pref_new_category_" + position, false);
    }

    /*
     * get subcategory new or not
     */
    public boolean isNewSubCategory(int position, int subPosition) {
        // For example, position 2 with sub position 5 reads "pref_new_sub_category_2_5".
        return getBoolean("pref_new_sub_category_" + position + "_" + subPosition, false);
    }

    /*
     * set category new or not
     */
    public void setNewCategory(int position, boolean flag) {
        putBoolean("pref_new_category_" + position, flag);
    }

    /*
     * set new subcategory
     */
    public void setNewSubCategory(int position, int subPosition, boolean flag) {
        putBoolean("pref_new_sub_category_" + position + "_" + subPosition, flag);
    }

    /*
     * get pref
     */
    public boolean getPrefBoolean(String key, boolean defaultValue) {
        // The "pref_" prefix is added here, so key "x" is stored as "pref_x". Key "enable_sound"
        // reaches the same entry as isSoundEnabled.
        return getBoolean("pref_" + key, defaultValue);
    }

    /*
     * set pref
     */
    public void setPrefBoolean(String key, boolean value) {
        putBoolean("pref_" + key, value);
    }
}
