/*
 * Copies values from a JSON config object into the inherited settings store and hands them back
 * through typed getters with fallbacks. loadConfig first lets the base class load, then handles
 * each key separately, so one bad entry is reported and skipped without stopping the rest. Getters
 * read only from settings, so they return their fallback until loadConfig has stored a value, and
 * a later loadConfig overrides earlier values key by key. Keys differ in what a missing value
 * does: some keep the old stored value, some are removed, and some are reset to a default.
 */
package cmsp.obmevo.project;

import android.text.TextUtils;

import cmsp.arvixe.api.AppConfig;
import cmsp.arvixe.exception.ConfigException;
import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.sdk.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ConfigManager reads configuration values from a JSON object
 */
public class ConfigManager
    extends
    AppConfig {

  /**
   * Created lazily by getInstance2 on its first call and reused after that.
   */
  private static ConfigManager instance2;

  /**
   * Fallback check times used when CheckTimes is absent, when the stored JSON cannot be parsed,
   * and by resetCheckTimes. Arrays.asList gives a fixed-size list, and getCheckTimes may return
   * this same list, so callers must not add to it or remove from it.
   */
  private static final List<Integer> defaultCheckTimes = Arrays.asList(5, 11,
      17, 23);

  public static ConfigManager getInstance2() {
    if (instance2 == null) {
      instance2 = new ConfigManager();
    }
    return instance2;
  }

  /**
   * Each key is read inside its own try block, so an entry of the wrong type, where getString or
   * getInt throws, is reported and the remaining keys still load.
   */
  @Override
  public void loadConfig(JSONObject config) {
    super.loadConfig(config);

    // For the four ad ids, the value is written only when it is non-empty. A missing, null or
    // empty entry leaves whatever was stored earlier, and the getters fall back to string
    // resources only if nothing was ever stored.
    String drops = null;
    try {
      if (config.has("AdmobBannerId") && !config.isNull("AdmobBannerId")) {
        drops = config.getString("AdmobBannerId");
      } else {
        CrashReporter.getInstance().report(
            new ConfigException("AdmobBannerId not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    if (!TextUtils.isEmpty(drops)) {
      settings.putString("Config.ADMOB_ID", drops);
    }

    drops = null;
    try {
      if (config.has("AdmobPageId") && !config.isNull("AdmobPageId")) {
        drops = config.getString("AdmobPageId");
      } else {
        CrashReporter.getInstance().report(
            new ConfigException("AdmobPageId not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    if (!TextUtils.isEmpty(drops)) {
      settings.putString("Config.ADMOB_PAGE_ID", drops);
    }

    drops = null;
    try {
      if (config.has("MMBannerId") && !config.isNull("MMBannerId")) {
        drops = config.getString("MMBannerId");
      } else {
        CrashReporter.getInstance().report(
            new ConfigException("MMBannerId not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    if (!TextUtils.isEmpty(drops)) {
      settings.putString("Config.MM_BANNER_ID", drops);
    }

    drops = null;
    try {
      if (config.has("MMPageId") && !config.isNull("MMPageId")) {
        drops = config.getString("MMPageId");
      } else {
        CrashReporter.getInstance().report(
            new ConfigException("MMPageId not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    if (!TextUtils.isEmpty(drops)) {
      settings.putString("Config.MM_PAGE_ID", drops);
    }

    drops = null;
    try {
      if (config.has("FansPageId") && !config.isNull("FansPageId")) {
        drops = config.getString("FansPageId");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("FansPageId not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    // Unlike the ad ids, an empty or missing FansPageId removes the stored value, so getFansPageId
    // falls back to the resource default instead of keeping an older id. FacebookAppId and
    // FacebookApiVersion below follow the same rule.
    if (TextUtils.isEmpty(drops)) {
      settings.remove("Config.FANS_PAGE_ID");
    } else {
      settings.putString("Config.FANS_PAGE_ID", drops);
    }

    drops = null;
    try {
      if (config.has("FacebookAppId") && !config.isNull("FacebookAppId")) {
        drops = config.getString("FacebookAppId");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("FacebookAppId not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    if (TextUtils.isEmpty(drops)) {
      settings.remove("Config.FACEBOOK_APP_ID");
    } else {
      settings.putString("Config.FACEBOOK_APP_ID", drops);
    }

    drops = null;
    try {
      if (config.has("FacebookApiVersion") && !config.isNull("FacebookApiVersion")) {
        drops = config.getString("FacebookApiVersion");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("FacebookApiVersion not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    if (TextUtils.isEmpty(drops)) {
      settings.remove("Config.FACEBOOK_API_VERSION");
    } else {
      settings.putString("Config.FACEBOOK_API_VERSION", drops);
    }

    // Each limit starts at its default and is always written. A missing key, or a value getInt
    // cannot read, throws before the assignment and so stores the default: a missing
    // RequestEdgeLimit stores 25, and RequestLikeLimit below stores 50.
    int limit = 25;
    try {
      if (config.has("RequestEdgeLimit") && !config.isNull("RequestEdgeLimit")) {
        limit = config.getInt("RequestEdgeLimit");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("RequestEdgeLimit not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    settings.putInt("Config.KEY_REQUEST_EDGE_LIMIT", limit);

    limit = 50;
    try {
      if (config.has("RequestLikeLimit") && !config.isNull("RequestLikeLimit")) {
        limit = config.getInt("RequestLikeLimit");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("RequestLikeLimit not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    settings.putInt("Config.KEY_REQUEST_LIKE_LIMIT", limit);

    limit = 50;
    try {
      if (config.has("RequestCommentLimit") && !config.isNull("RequestCommentLimit")) {
        limit = config.getInt("RequestCommentLimit");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("RequestCommentLimit not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    settings.putInt("Config.KEY_REQUEST_COMMENT_LIMIT", limit);

    limit = 25;
    try {
      if (config.has("CheckEdgeLimit") && !config.isNull("CheckEdgeLimit")) {
        limit = config.getInt("CheckEdgeLimit");
      } else {
        ErrorReporter.getInstance().report(
            new ConfigException("CheckEdgeLimit not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    settings.putInt("Config.KEY_CHECK_EDGE_LIMIT", limit);

    // Timers are removed whenever they cannot be read, so the getters return their own fallbacks
    // of 10, 5 and 3 instead of an older value.
    try {
      if (config.has("AdsPageViewPhotoTimer") && !config.isNull("AdsPageViewPhotoTimer")) {
        settings.putInt("Config.ADS_PAGE_VIEW_PHOTO_TIMER", config
            .getInt("AdsPageViewPhotoTimer"));
      } else {
        settings.remove("Config.ADS_PAGE_VIEW_PHOTO_TIMER");
        ErrorReporter.getInstance().report(
            new ConfigException("AdsPageViewPhotoTimer not found"));
      }
    } catch (Exception e) {
      settings.remove("Config.ADS_PAGE_VIEW_PHOTO_TIMER");
      CrashReporter.getInstance().report(e);
    }

    try {
      if (config.has("AdsPageClickSortTimer") && !config.isNull("AdsPageClickSortTimer")) {
        settings.putInt("Config.ADS_PAGE_CLICK_SORT_TIMER", config
            .getInt("AdsPageClickSortTimer"));
      } else {
        settings.remove("Config.ADS_PAGE_CLICK_SORT_TIMER");
        ErrorReporter.getInstance().report(
            new ConfigException("AdsPageClickSortTimer not found"));
      }
    } catch (Exception e) {
      settings.remove("Config.ADS_PAGE_CLICK_SORT_TIMER");
      CrashReporter.getInstance().report(e);
    }

    try {
      if (config.has("AdsPageSelectFriendTimer") && !config.isNull("AdsPageSelectFriendTimer")) {
        settings.putInt("Config.ADS_PAGE_SELECT_FRIEND_TIMER", config
            .getInt("AdsPageSelectFriendTimer"));
      } else {
        settings.remove("Config.ADS_PAGE_SELECT_FRIEND_TIMER");
        ErrorReporter.getInstance().report(
            new ConfigException("AdsPageSelectFriendTimer not found"));
      }
    } catch (Exception e) {
      settings.remove("Config.ADS_PAGE_SELECT_FRIEND_TIMER");
      CrashReporter.getInstance().report(e);
    }

    String checkTimesJson = null;
    try {
      if (config.has("CheckTimes") && !config.isNull("CheckTimes")) {
        checkTimesJson = config.getJSONArray("CheckTimes").toString();
      } else {
        // A missing CheckTimes stores the default list as JSON text, "[5,11,17,23]".
        checkTimesJson = new JSONArray(defaultCheckTimes).toString();
        ErrorReporter.getInstance().report(
            new ConfigException("CheckTimes not found"));
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
    // If reading the array threw, checkTimesJson is still null here. getCheckTimes returns the defaults when
    // the entry reads back as null.
    settings.putString("Config.KEY_CHECK_TIMES", checkTimesJson);

    // CheckStartupTimes is optional. A missing entry removes the stored value without any report,
    // so getCheckStartupTimes returns 2. A read failure is reported but leaves the previous stored
    // value in place.
    try {
      if (config.has("CheckStartupTimes") && !config.isNull("CheckStartupTimes")) {
        settings.putInt("Config.KEY_CHECK_STARTUP_TIMES", config.getInt("CheckStartupTimes"));
      } else {
        settings.remove("Config.KEY_CHECK_STARTUP_TIMES");
      }
    } catch (Exception e) {
      CrashReporter.getInstance().report(e);
    }
  }

  /**
   * Returns the id stored by loadConfig, or the resource string when none has been stored.
   */
  public String getAdmobBannerId() {
    return settings.getString("Config.ADMOB_ID",
        AndroidUtils.getAppContext().getString(R.string.admob_banner_id));
  }

  public String getAdmobPageId() {
    return settings.getString("Config.ADMOB_PAGE_ID",
        AndroidUtils.getAppContext().getString(R.string.admob_page_id));
  }

  public String getFansPageId() {
    return settings.getString("Config.FANS_PAGE_ID",
        AndroidUtils.getAppContext().getString(R.string.default_fans_page_id));
  }

  /**
   * There is no resource fallback here: the result is null when loadConfig found no usable
   * FacebookApiVersion.
   */
  public String getFacebookApiVersion() {
    return settings.getString("Config.FACEBOOK_API_VERSION", null);
  }

  public String getFacebookAppId() {
    return settings.getString("Config.FACEBOOK_APP_ID",
        AndroidUtils.getAppContext().getString(R.string.default_facebook_app_id));
  }

  /**
   * These fallbacks match the defaults loadConfig writes, so the limits read the same whether or
   * not a config has been loaded.
   */
  public int getRequestEdgeLimit() {
    return settings.getInt("Config.KEY_REQUEST_EDGE_LIMIT", 25);
  }

  public int getRequestLikeLimit() {
    return settings.getInt("Config.KEY_REQUEST_LIKE_LIMIT", 50);
  }

  public int getRequestCommentLimit() {
    return settings.getInt("Config.KEY_REQUEST_COMMENT_LIMIT", 50);
  }

  public int getCheckEdgeLimit() {
    return settings.getInt("Config.KEY_CHECK_EDGE_LIMIT", 25);
  }

  public int getPageViewPhotoTimer() {
    return settings.getInt("Config.ADS_PAGE_VIEW_PHOTO_TIMER", 10);
  }

  public int getClickSortTimer() {
    return settings.getInt("Config.ADS_PAGE_CLICK_SORT_TIMER", 5);
  }

  public int getSelectFriendTimer() {
    return settings.getInt("Config.ADS_PAGE_SELECT_FRIEND_TIMER", 3);
  }

  /**
   * Parses the stored JSON text into integers. Example: "[6,18]" gives [6,18], and a missing entry
   * gives the default list. Text that is not a JSON array, or that holds an element getInt cannot
   * read, throws, is reported with the raw text attached, and also yields the defaults. An empty
   * array "[]" returns an empty list, not the defaults.
   */
  public List<Integer> getCheckTimes() {
    // Placeholder so the report has some text if settings.getString itself throws.
    String checkTimesJson = "unknown";
    try {
      checkTimesJson = settings.getString("Config.KEY_CHECK_TIMES");
      if (checkTimesJson != null) {
        JSONArray array = new JSONArray(checkTimesJson);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) {
          list.add(array.getInt(i));
        }
        return list;
      }
      return defaultCheckTimes;
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e,
          CrashReporter.createExtraEntry(checkTimesJson));
    }
    return defaultCheckTimes;
  }

  /**
   * Overwrites the stored check times with the defaults, which read back through getCheckTimes as
   * [5,11,17,23].
   */
  public void resetCheckTimes() {
    JSONArray array = new JSONArray();
    for (Integer i : defaultCheckTimes) {
      array.put(i.intValue());
    }
    settings.putString("Config.KEY_CHECK_TIMES", array.toString());
  }

  public void setRequestTime(long time) {
    settings.putLong("Config.KEY_REQUEST_TIME", time);
  }

  /**
   * Returns Long.MAX_VALUE until setRequestTime has stored a time.
   */
  public long getRequestTime() {
    return settings.getLong("Config.KEY_REQUEST_TIME", Long.MAX_VALUE);
  }

  /**
   * Falls back to 2 when loadConfig removed the entry or never stored one.
   */
  public int getCheckStartupTimes() {
    return settings.getInt("Config.KEY_CHECK_STARTUP_TIMES", 2);
  }
}
