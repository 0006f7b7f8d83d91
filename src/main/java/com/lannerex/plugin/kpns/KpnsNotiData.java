package com.lannerex.plugin.kpns;

import com.lannerex.api.AxPluginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification data from KPNS
 */
public class KpnsNotiData implements AxPluginResult {

  /**
   * Key name of {@link KpnsNotiData#tickerText}
   */
  public static final String KEY_TICKER_TEXT = "tickerText";

  /**
   * Key name of {@link KpnsNotiData#contentTitle}
   */
  public static final String KEY_CONTENT_TITLE = "contentTitle";

  /**
   * Key name of {@link KpnsNotiData#contentText}
   */
  public static final String KEY_CONTENT_TEXT = "contentText";

  /**
   * Ticker text
   */
  private String tickerText;

  /**
   * Content title
   */
  private String contentTitle;

  /**
   * Content text
   */
  private String contentText;

  public KpnsNotiData(String tickerText, String contentTitle, String contentText) {
    this.tickerText = tickerText;
    this.contentTitle = contentTitle;
    this.contentText = contentText;
  }

  /**
   * Creates from a JSON object
   * 
   * @param json
   * @throws JSONException
   */
  public KpnsNotiData(JSONObject json) throws JSONException {
    // Each of the three keys must be present, or JSONObject.getString throws JSONException.
    this(json.getString(KEY_TICKER_TEXT), json.getString(KEY_CONTENT_TITLE),
        json.getString(KEY_CONTENT_TEXT));
  }

  /**
   * Gets Ticker text.
   * 
   * @return tickerText
   */
  public String getTickerText() {
    return tickerText;
  }

  /**
   * Gets Content title
   * 
   * @return contentTitle
   */
  public String getContentTitle() {
    return contentTitle;
  }

  /**
   * Gets Content text.
   * 
   * @return contentText
   */
  public String getContentText() {
    return contentText;
  }

  /**
   * The map uses the same keys as the JSON constructor reads.
   */
  @Override
  public Object getPluginResult() {
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(KEY_TICKER_TEXT, this.tickerText);
    result.put(KEY_CONTENT_TITLE, this.contentTitle);
    result.put(KEY_CONTENT_TEXT, this.contentText);
    return result;
  }

  @Override
  public String toString() {
    return "KpnsMessageData [tickerText=" + tickerText + ", contentTitle="
        + contentTitle + ", contentText=" + contentText + "]";
  }
}
