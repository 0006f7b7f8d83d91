/*
 * Stand-in for the hybrid runtime's activity adapter (the runtime itself is not part of this
 * project): every callback does nothing, and each boolean one returns false (not handled).
 */
package com.lannerex.api.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityAdapter implements ActivityListener {
	public void onActivityStart(Activity activity) {
	}

	public void onActivityResume(Activity activity) {
	}

	public void onActivityPause(Activity activity) {
	}

	public void onActivityStop(Activity activity) {
	}

	public void onActivityDestroy(Activity activity) {
	}

	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityRestart(Activity activity) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	public boolean onBackPressed(Activity activity) {
		return false;
	}

	public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
		return false;
	}

	public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
		return false;
	}

	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		return false;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
