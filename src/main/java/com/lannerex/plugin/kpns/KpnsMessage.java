package com.lannerex.plugin.kpns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents KPNS message
 */
public class KpnsMessage {

  /**
   * Transaction Id
   */
  private int transationId;

  /**
   * User defined data.
   */
  private JSONObject payload;

  /**
   * Default Constructor
   * 
   * @param transationId
   *          Tansaction Id
   * @param payload
   *          User defined data.
   * @throws JSONException
   */
  public KpnsMessage(int transationId, String payload) throws JSONException {
    this.transationId = transationId;
    // Throws JSONException when the payload is not a JSON object; a null payload also fails here.
    this.payload = new JSONObject(payload);
  }

  /**
   * Gets Transaction Id
   * 
   * @return transationId
   */
  public int getTransationId() {
    return transationId;
  }

  /**
   * Sets Transaction Id
   * 
   * @param transationId
   *          Transaction Id
   */
  public void setTransationId(int transationId) {
    this.transationId = transationId;
  }

  /**
   * Gets User defined data.
   * 
   * @return payload
   */
  public JSONObject getPayload() {
    return payload;
  }

  /**
   * Sets User defined data.
   * 
   * @param payload
   */
  public void setPayload(JSONObject payload) {
    this.payload = payload;
  }

  @Override
  public String toString() {
    return "KpnsMessage [transationId=" + transationId + ", payload=" + payload
        + "]";
  }
}
