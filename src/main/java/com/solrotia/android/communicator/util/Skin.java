package com.solrotia.android.communicator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;

import com.solrotia.android.communicator.BoolRes;
import com.solrotia.android.communicator.ResourceIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for data derived from the skin.
 */
public final class Skin {

  /**
   * Stays null until initialize finds a stored "skin" that parses, so every skin-derived getter
   * then returns its own default.
   */
  private static JSONObject skinRoot = null;
  /**
   * Stays null when no "badges" preference is stored.
   */
  private static JSONObject badgeRules = null;
  /**
   * Keeps 0 when the package lookup in initialize fails.
   */
  private static Integer versionCode = 0;
  private static String eventPlatform = "";
  private static String partnerCode = "";
  private static String analyticsId = "";
  private static String regId = "";
  private static String oauthAuthUrl = "";
  private static String oauthRedirectUri = "";
  private static String oauthClientId = "";
  private static String oauthClientSecret = "";
  private static Context appContext = null;
  private static String chorusApiKey = "";
  private static String googleApiKey = "";
  private static Boolean useGoogleUrlShortening = false;
  private static Boolean obfuscateUsername = false;

  //----------------------------------------------------------------
  // Lifecycle
  //-----------------------------------------------------------------

  /**
   * Set up skin data from the resources and the stored preferences.
   */
  public static void initialize(Context context) {
    // Must run before any getter. The context is kept for getContext.
    appContext = context;
    Resources res = context.getResources();
    partnerCode = res.getString(ResourceIds._PARTNER_CODE);
    eventPlatform = res.getString(ResourceIds._EVENT_PLATFORM);
    analyticsId = res.getString(ResourceIds._ANALYTICS_UA);
    chorusApiKey = res.getString(ResourceIds._CHORUS_API_KEY);
    googleApiKey = res.getString(ResourceIds._GOOGLE_API_KEY);
    useGoogleUrlShortening = res.getBoolean(BoolRes.chorus_use_google_url_shortening);
    obfuscateUsername = res.getBoolean(BoolRes.ga_obfuscate_username);
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = pInfo.versionCode;
    } catch (Exception e) {
      // This should not happen.
    }

    SharedPreferences prefs = context.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);

    // Load skin.
    String skin = prefs.getString("skin", null);
    // An absent skin leaves skinRoot unchanged. A parse failure is only reported, and skinRoot
    // also keeps its earlier value.
    if (skin != null) {
      try {
        skinRoot = new JSONObject(skin);
      } catch (Exception e) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("label", "Failed to parse skin");
        AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.AppError, null, param);
      }
    }

    // Load all badges, keyed by badge number.
    String badgeJson = prefs.getString("badges", null);
    if (badgeJson != null) {
      try {
        // Created before the array is parsed, so a failure partway keeps the badges already added
        // and drops the rest.
        badgeRules = new JSONObject();
        JSONArray badgeArray = new JSONArray(badgeJson);
        for (int i = 0; i < badgeArray.length(); i++) {
          JSONObject badge = badgeArray.getJSONObject(i);
          // A badge without "badge_number" throws and aborts the remaining badges. A repeated
          // number replaces the earlier entry.
          String badgeNumber = badge.getString("badge_number");
          JSONObject badgeEntry = new JSONObject();
          Iterator<String> it = badge.keys();
          while (it.hasNext()) {
            String field = it.next();
            // The rule may arrive as a JSON object or as a JSON-encoded string. Reparsing its text
            // stores a JSONObject either way, which getBadgeRule relies on.
            if (field.equals("rule")) {
              badgeEntry.put(field, new JSONObject(badge.get(field).toString()));
            } else {
              badgeEntry.put(field, badge.get(field));
            }
          }
          badgeRules.put(badgeNumber, badgeEntry);
        }
      } catch (Exception e) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("label", "Failed to parse badges");
        AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.AppError, null, param);
      }
    }

    // Load the cached registration id
    Skin.regId = prefs.getString(context.getResources().getString(ResourceIds._REG_ID_KEY), "" );

    // Initialize authentication helper values
    try {
        // These are assigned before the URL is built, so they stay set even if encoding fails.
        Skin.oauthClientId = context.getResources().getString(ResourceIds._OAUTH_AUTH_URL_CLIENT_ID);
        Skin.oauthClientSecret = context.getResources().getString(ResourceIds._OAUTH_AUTH_URL_CLIENT_SECRET);

        // Produces endpoint?response_type=code&client_id=..&state=..&redirect_uri=.. with each
        // value form-encoded, for example a client id "a b" becomes "a+b". UTF-8 is always
        // supported, so the catch does not trigger in practice.
        Skin.oauthAuthUrl = context.getResources().getString(ResourceIds._OAUTH_AUTH_URL_ENDPOINT) + "?" + "response_type=" + "code"
                + "&client_id=" + URLEncoder.encode( Skin.oauthClientId, "UTF-8" )
                + "&state=" + URLEncoder.encode( context.getResources().getString( ResourceIds._OAUTH_AUTH_URL_STATE ), "UTF-8" )
                + "&redirect_uri=" + URLEncoder.encode( context.getResources().getString( ResourceIds._OAUTH_AUTH_URL_REDIRECT_URI ), "UTF-8" );

    } catch (UnsupportedEncodingException e) {}

    // Stored unencoded, unlike the copy inside oauthAuthUrl.
    Skin.oauthRedirectUri = context.getResources().getString( ResourceIds._OAUTH_AUTH_URL_REDIRECT_URI );
  }

  //----------------------------------------------------------------
  // Features
  //-----------------------------------------------------------------

  public static boolean isFeatureDisabled() {
    return false;
  }

  //----------------------------------------------------------------
  // METHODS - public
  //-----------------------------------------------------------------

  // Badges

  /**
   * Returns the rule object of the badge with the given badge number.
   */
  public static JSONObject getBadgeRule(String badgeNumber) throws JSONException {
      // Throws JSONException when no badges are stored, or the badge number is unknown or has no
      // "rule" object.
      if (badgeRules == null) throw new JSONException("No badges stored");
      return badgeRules.getJSONObject( badgeNumber ).getJSONObject( "rule" );
  }


  /**
   * Get the app version code associated with this build.
   */
  public static Integer getVersionCode() {
    return versionCode;
  }

  public static String getEventPlatform() {
    return eventPlatform;
  }

  /**
   * Get the partner code for this build.
   */
  public static String getPartnerCode() {
    return partnerCode;
  }

  /**
   * Returns the internal API user name, derived from the partner code.
   */
  public static String getApiUserName() {
    // For example, partner code "abc" gives "abc-api-user".
    return partnerCode + "-api-user";
  }

  public static String getApiKey() {
    return chorusApiKey;
  }

  public static String getGoogleApiKey() {
    return googleApiKey;
  }

  public static Boolean isGoogleUrlShorteningEnabled() {
    return useGoogleUrlShortening;
  }

  public static Boolean isUsernameObfuscated() {
    return obfuscateUsername;
  }

  /**
   * Is this skin configured to use TeamChallenge?
   */
  public static boolean isTeamChallengeEnabled() {
    return Skin.getBooleanSetting("enabled", getTeamChallengeJson(), false);
  }

  /**
   * Is this skin configured to use boundless sync?
   */
  public static boolean isBoundlessSyncEnabled() {
    return Skin.getBooleanSetting("boundless_sync", getTeamChallengeJson(), false);
  }

  /**
   * Is this skin configured to sync instant prizes?
   */
  public static boolean isPrizeSyncEnabled() {
    return Skin.getBooleanSetting("prize_sync", getTeamChallengeJson(), false);
  }

  /**
   * Get the analytics id used for reporting tracked events.
   */
  public static String getAnalyticsId() {
    return analyticsId;
  }

  /**
   * Custom dimensions sent with every tracked hit: partner code, event platform, app version.
   */
  public static String getFirstCustomDimension() {
    return partnerCode;
  }

  public static String getSecondCustomDimension() {
    return eventPlatform;
  }

  public static Integer getThirdCustomDimension() {
    return versionCode;
  }

  /**
   * Get the cached RegId value that is used for push notifications.
   */
  public static String getRegId() {
    return Skin.regId;
  }

  public static String getOauthAuthUrl() {
      return Skin.oauthAuthUrl;
  }

  public static String getOauthRedirectUri() {
      return Skin.oauthRedirectUri;
  }

  public static String getOauthClientId() {
      return Skin.oauthClientId;
  }

  public static String getOauthClientSecret() {
      return Skin.oauthClientSecret;
  }

  /**
   * Is Push Notifications enabled for this skin?
   */
  public static boolean isPushEnabled() {
    return Skin.getBooleanSetting("enabled", getJsonObjectSetting("push", skinRoot), false);
  }

  /**
   * Retrieves the group id configured in the convio structure of the skin.
   *
   * @return the convio group id, or 0 if it is not configured
   */
  public static Integer getConvioGroupId() {
    // Reads convio.group_id; a missing convio object or key gives 0.
    return Skin.getIntSetting("group_id", getJsonObjectSetting("convio", skinRoot), 0);
  }

  /**
   * The account that adds users to the convio group: convio.admin_user_name and
   * convio.admin_password of the skin, so that no admin account ships with the app.
   */
  public static String getConvioAdminUserName() {
    return Skin.getStringSetting("admin_user_name", getJsonObjectSetting("convio", skinRoot), "");
  }

  public static String getConvioAdminPassword() {
    return Skin.getStringSetting("admin_password", getJsonObjectSetting("convio", skinRoot), "");
  }

  //----------------------------------------------------------------
  // TEAM CHALLENGE - DASHBOARD
  //-----------------------------------------------------------------

  /**
   * How is the team accessed on the homepage (if at all)?
   */
  public static DashboardTeamVisibility getDashboardTeamVisibility() {
    // The value must match a constant name exactly, including case. Any other string makes valueOf
    // throw IllegalArgumentException.
    String visibility = getStringSetting("team_visibility", getDashboardJson(), DashboardTeamVisibility.CAPTAIN.name());
    return DashboardTeamVisibility.valueOf(visibility);
  }

  /**
   * What is the id of the dashboard collateral style?
   *
   * @return The style for the configured id. If no valid id is configured, or the id is unknown,
   * BASIC is returned.
   */
  public static DashboardStyle getDashboardStyle() {
    Integer defaultId = DashboardStyle.BASIC.getValue();
    // The chosen style object only ever has an id below 2, or is null, which gives 0. An id such
    // as -1 is not in the map and falls back to BASIC, so only BASIC or HORSESHOE result.
    return DashboardStyle.get(getIntSetting("id", getDashboardStyleJson(), defaultId), defaultId);
  }

  public static String getPersonalTotalLabel() {
    // Labels t0, t1 and t2 come from whichever style object getDashboardStyleJson selected, with
    // defaults when none qualifies.
    return getStringSetting("t0", getDashboardStyleJson(), "Personal Total");
  }

  public static String getTeamTotalLabel() {
    return getStringSetting("t1", getDashboardStyleJson(), "Team Total");
  }

  public static String getTeamMembersLabel() {
    return getStringSetting("t2", getDashboardStyleJson(), "Team Members");
  }


  private static JSONObject getDashboardJson() {
    return getJsonObjectSetting("dashboard", skinRoot);
  }

  /**
   * @return the "style" object if it has a valid id, else the "style_old" object if it has a valid id,
   * else null.
   */
  private static JSONObject getDashboardStyleJson() {
    // "style" wins when its id is below UNDEFINED (2); otherwise "style_old" is tried. A missing
    // id defaults to 2 and so never qualifies. For example, style {id:2} and style_old {id:1}
    // select style_old.
    JSONObject styleJson = getJsonObjectSetting("style", getDashboardJson());
    Integer defaultId = DashboardStyle.UNDEFINED.getValue();
    Integer id = getIntSetting("id", styleJson, defaultId);
    if (id < defaultId) {
      return styleJson;
    } else {
      styleJson = getJsonObjectSetting("style_old", getDashboardJson());
      id = getIntSetting("id", styleJson, defaultId);
      if (id < defaultId) {
        return styleJson;
      } else {
        return null;
      }
    }
  }


  //----------------------------------------------------------------
  // TEAM CHALLENGE
  //-----------------------------------------------------------------

  /**
   * Returns a readable device name built from the manufacturer and the model.
   */
  public static String getDeviceName() {    
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // Avoids repeating the maker, for example "Acme" with "Acme X1" gives "Acme X1". The match
      // is case-sensitive.
      if (model.startsWith(manufacturer)) {
          return model;
      } else {
          return manufacturer + " " + model;
      }
  }

  /**
   * Whether the team totals are hidden (tc_hide_totals).
   */
  public static boolean isTeamChallengeTotalsHidden() {
    return Skin.getBooleanSetting("tc_hide_totals", getTeamChallengeJson(), false);
  }

  /**
   * Whether the "All Teams" option is enabled.
   */
  public static boolean isAllTeamsEnabled() {
      return Skin.getBooleanSetting("enable_all_teams", getTeamChallengeJson(), false);
  }

  public static String getLevelOneTeamLeaderUrl() {
    return Skin.getStringSetting("level_1_team_leader_url", getTeamChallengeJson(), "");
  }


  /**
   * Returns the team leader content if available.  This is a sub/group of Team Challenge.
   */
  private static JSONObject getTeamLeaderJson() {
    return getJsonObjectSetting("team_leader", getTeamChallengeJson());
  }

  /**
   * Return if awards / Team Leader is enabled.
   */
  public static boolean isAwardButtonEnabled() {
    return getBooleanSetting("enabled", getTeamLeaderJson(), false);
  }


  /**
   * Get the Team Leader title.
   */
  public static String getAwardButtonTitle() {
    return getStringSetting("title", getTeamLeaderJson(), "Awards");
  }

  /**
   * Get the Team Leader label of the given flag (0 or 1).
   */
  public static String getFlagLabel(int flag) {
    String[] defaultLabels = {"Earned", "Delivered"};
    // flag must be 0 or 1: the default array is indexed even when a label is configured, so other
    // values throw ArrayIndexOutOfBoundsException.
    return getStringSetting("flag_" + flag, getJsonObjectSetting("flag_labels", getTeamLeaderJson()), defaultLabels[flag]);
  }

  private static JSONObject getTeamChallengeJson() {
    return getJsonObjectSetting("team_challenge", skinRoot);
  }


  public static TeamChallengeBadgeDisplayMode getBadgeDisplayMode() {
    // Same exact-name rule as getDashboardTeamVisibility; an unknown value throws.
    String mode = getStringSetting("badge_display_mode", getTeamChallengeJson(), TeamChallengeBadgeDisplayMode.STANDARD.name());
    return TeamChallengeBadgeDisplayMode.valueOf(mode);
  }


  /**
   * Whether the rank badge is enabled.
   */
  public static boolean isRankBadgeEnabled() {
    // Unlike the other team challenge flags, this defaults to true.
    return getBooleanSetting("enable_rank_badge", getTeamChallengeJson(), true);
  }

  /**
   * Returns the jackpot badge threshold.
   */
  public static int getJackpotBadgeThreshold() {
    return getIntSetting("jackpot_badge_threshold", getTeamChallengeJson(), 100);
  }


  public static ArrayList<String> getTeamLeaderVisibleBadgeTypes() {
    ArrayList<String> badgeTypeStringList;
      badgeTypeStringList = new ArrayList<String>();
      // Entries become strings, so a numeric 1 yields "1". A missing array yields ["1"], but an
      // empty array yields an empty list.
      JSONArray badgeTypeJsonArray = Skin.getJsonArraySetting ("tc_visible_badge_types", getTeamLeaderJson());
      if( badgeTypeJsonArray != null ){
          for( int i=0; i< badgeTypeJsonArray.length(); i++ ){
              try{
                  badgeTypeStringList.add( badgeTypeJsonArray.get(i).toString() );
              } catch ( Exception e){
                  // skip unreadable entries, keep going with list
              }
          }
      }else{
          badgeTypeStringList.add("1");
      }

      return badgeTypeStringList;
  }

  //----------------------------------------------------------------
  // Email Team
  //-----------------------------------------------------------------
  private static JSONObject getEmailTeamJson() {
    return getJsonObjectSetting("email_team", getTeamChallengeJson());
  }

  public static EmailTeamVisibility getEmailTeamVisibility() {
    // These email team enums follow the same exact-name rule, so unknown values throw
    // IllegalArgumentException.
    String visibility = getStringSetting("visibility", getEmailTeamJson(), EmailTeamVisibility.CAPTAIN.name());
    return EmailTeamVisibility.valueOf(visibility);
  }

  public static EmailTeamRecipients getEmailTeamRecipients() {
    String recipients = getStringSetting("recipients", getEmailTeamJson(), EmailTeamRecipients.CURRENT.name());
    return EmailTeamRecipients.valueOf(recipients);
  }

  public static EmailTeamMode getEmailTeamMode() {
    String mode = getStringSetting("mode", getEmailTeamJson(), EmailTeamMode.BCC.name());
    return EmailTeamMode.valueOf(mode);
  }

  public static String getEmailTeamTitle() {
    return getStringSetting("title", getEmailTeamJson(), "Email Team");
  }

  public static int getMaxEmailTeamLength() {
    return 600;
  }


  //----------------------------------------------------------------------------------
  // Helper routines to get skin.json fields for application usage
  //----------------------------------------------------------------------------------

  /**
   * Reads an integer value from a json object, falling back to the default value.
   */
  private static int getIntSetting( String stringKeyName, JSONObject jsonObject, int defaultValue ){
      int iReturn = -1;
      try{
          // A null jsonObject throws NullPointerException, caught here, so a missing parent object
          // yields the default. Non-numeric values also yield the default.
          iReturn = jsonObject.optInt( stringKeyName, defaultValue );
      }catch ( Exception e ){
          iReturn = defaultValue;
      }
      return iReturn;
  }

  /**
   * Reads a String value from a json object, falling back to the default value.
   */
  private static String getStringSetting( String stringKeyName, JSONObject jsonObject, String defaultValue ){
      String sReturn = "";
      try{
          sReturn = jsonObject.optString( stringKeyName, defaultValue );
      }catch ( Exception e ){
          sReturn = defaultValue;
      }
      return sReturn;
  }

  private static boolean getBooleanSetting( String stringKeyName, JSONObject jsonObject, boolean defaultValue ){
      boolean bReturn = false;
      try{
          bReturn = jsonObject.optBoolean( stringKeyName, defaultValue );
      }catch ( Exception e ){
          bReturn = defaultValue;
      }
      return bReturn;
  }

  /**
   * Returns null when the parent is null, the key is absent, or the value is not an object. This
   * lets chained lookups fall through to defaults.
   */
  private static JSONObject getJsonObjectSetting( String stringKeyName, JSONObject jsonObject ){
      JSONObject jsonReturn = null;
      try{
          jsonReturn = jsonObject.optJSONObject( stringKeyName );
      }catch ( Exception e ){
      }
      return jsonReturn;
  }

  private static JSONArray getJsonArraySetting( String stringKeyName, JSONObject jsonObject ){
      JSONArray jsonReturn = null;
      try{
          jsonReturn = jsonObject.optJSONArray( stringKeyName );
      }catch ( Exception e ){
      }
      return jsonReturn;
  }

  public static Context getContext() {
    return appContext;
  }

    /**
     * Changes only the in-memory value; nothing here writes it back to preferences.
     */
    public static void setRegId( String newRegId ){
        Skin.regId = newRegId;
    }

  //----------------------------------------------------------------
  // Enums
  //-----------------------------------------------------------------

  public enum DashboardStyle {
    BASIC(0), HORSESHOE(1), UNDEFINED(2);

    private static final Map<Integer, DashboardStyle> valueMap = new HashMap<Integer, DashboardStyle>();

    static {
      for (DashboardStyle style : DashboardStyle.values()) {
        valueMap.put(style.getValue(), style);
      }
    }

    /**
     * Unknown values map to the default's constant. If the default is unmapped too, the result is
     * null.
     */
    public static DashboardStyle get(Integer value, Integer defaultValue) {
      DashboardStyle valueEnum = valueMap.get(value);
      return (valueEnum == null) ? valueMap.get(defaultValue) : valueEnum;
    }

    private Integer value;

    DashboardStyle(Integer value) {
      this.value = value;
    }

    public final Integer getValue() {
      return value;
    }

  }

  public enum DashboardTeamVisibility {
    NONE, CAPTAIN, ALL
  }

  /**
   * The ways the email team feature may address team members.
   */
  public enum EmailTeamMode {
    BCC,
    TO,
    UI
  }

  public enum EmailTeamRecipients {
    ALL, PAST, CURRENT
  }

  public enum EmailTeamVisibility {
    NONE, CAPTAIN, ALL
  }

  public enum TeamChallengeBadgeDisplayMode {

    PERSONAL, TEAM, STANDARD
  }
}
