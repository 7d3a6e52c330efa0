package com.selnelia.quiz.en;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers shared by the screens.
 */
public class mTools {
	/**
	 * The Activity passed in is used to start the store intent.
	 */
	private Activity activity;

	public mTools(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the store's search for the apps published under devName.
	 */
	public void openMoreApps(String devName) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + devName));
		activity.startActivity(intent);
	}
}
