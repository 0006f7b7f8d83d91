package com.lannerex.plugin.kpns;

import com.lannerex.api.AxPluginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APS data
 */
public class KpnsApsData implements AxPluginResult {

  /**
   * Key name of {@link KpnsApsData#alert}
   */
  public static final String KEY_ALERT = "alert";

  /**
   * Key name of {@link KpnsApsData#sound}
   */
  public static final String KEY_SOUND = "sound";

  /**
   * Key name of {@link KpnsApsData#badge}
   */
  public static final String KEY_BADGE = "badge";

  /**
   * Alert message
   */
  private String alert;

  /**
   * Sound (Don't care)
   */
  private String sound;

  /**
   * Badge count (Don't care)
   */
  private String badge;

  /**
   * Default Constructor
   * 
   * @param alert
   *          Alert message
   * @param sound
   *          Sound (Don't care)
   * @param badge
   *          Badge count (Don't care)
   */
  public KpnsApsData(String alert, String sound, String badge) {
    this.alert = alert;
    this.sound = sound;
    this.badge = badge;
  }

  /**
   * Creates from a JSON object
   * 
   * @param json
   * @throws JSONException
   */
  public KpnsApsData(JSONObject json) throws JSONException {
    // All three keys are required; JSONObject.getString throws if any one of them is absent.
    this(json.getString(KEY_ALERT), json.getString(KEY_SOUND),
        json.getString(KEY_BADGE));
  }

  /**
   * Gets an alert message
   * 
   * @return alert string
   */
  public String getAlert() {
    return alert;
  }

  /**
   * Gets sound (Don't care)
   * 
   * @return sound string
   */
  public String getSound() {
    return sound;
  }

  /**
   * Gets badge count (Don't care)
   * 
   * @return badge string
   */
  public String getBadge() {
    return badge;
  }

  /**
   * Exposes the fields as a map keyed by the KEY_ constants; null fields are kept as null values.
   */
  @Override
  public Object getPluginResult() {
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(KEY_ALERT, alert);
    result.put(KEY_SOUND, sound);
    result.put(KEY_BADGE, badge);
    return result;
  }

  @Override
  public String toString() {
    // The label reads "KpnsMessageData" although the class is KpnsApsData.
    return "KpnsMessageData [alert=" + alert + ", sound=" + sound + ", badge="
        + badge + "]";
  }
}
