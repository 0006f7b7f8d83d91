/*
 * Callback taking a context, transaction id and APS data to notify.
 */
package com.lannerex.plugin.kpns;

import android.content.Context;

public interface AxNotifier {
  void notify(Context context, int transId, KpnsApsData apsData);
}
