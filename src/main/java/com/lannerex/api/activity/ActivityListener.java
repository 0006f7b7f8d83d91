/*
 * Declares callbacks that mirror an Android Activity's lifecycle, instance-state saving, back key,
 * options menu and activity-result events. Each callback is given the Activity it concerns, except
 * the window-focus one.
 */
package com.lannerex.api.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public interface ActivityListener {
	void onActivityStart(Activity activity);
	void onActivityResume(Activity activity);
	void onActivityPause(Activity activity);
	void onActivityStop(Activity activity);
	void onActivityDestroy(Activity activity);
	void onActivityCreate(Activity activity, Bundle savedInstanceState);
	void onActivityRestart(Activity activity);
	void onNewIntent(Activity activity, Intent intent);
	/**
	 * Unlike the other callbacks here, this one gets no Activity argument.
	 */
	void onWindowFocusChanged(boolean hasFocus);

	void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);
	void onSaveInstanceState(Activity activity, Bundle outState);

	boolean onBackPressed(Activity activity);

	boolean onCreateOptionsMenu(Activity activity, Menu menu);
	boolean onPrepareOptionsMenu(Activity activity, Menu menu);
	boolean onOptionsItemSelected(Activity activity, MenuItem item);
	boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
