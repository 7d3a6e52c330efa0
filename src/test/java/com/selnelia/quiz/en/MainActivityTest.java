/*
 * Builds MainActivity with Robolectric over the default shared preferences and checks the menu. It
 * shows four labelled buttons with state-list backgrounds, and Resume only when a level is stored.
 * New game resets progress and then starts GameActivity, How to play opens a GameDialog, and More
 * games sends an ACTION_VIEW store search. Each test writes preferences before building the
 * activity, because the menu reads them when it is built.
 */
package com.selnelia.quiz.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsStyledButtonsAndResumeOnlyWithAStoredLevel() {
		MainActivity activity = start();
		int[] ids = {R.id.resumeGameButton, R.id.newGameButton, R.id.howToPlayButton, R.id.moreGamesButton};
		String[] labels = {"Resume", "New game", "How to play", "More games"};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) activity.findViewById(ids[i]);
			assertEquals(labels[i], button.getText().toString());
			assertTrue(button.getBackground() instanceof StateListDrawable);
		}
		assertEquals(View.GONE, activity.findViewById(R.id.resumeGameButton).getVisibility());

		// A second build after storing a level shows Resume, so visibility is decided when the
		// menu is created, not afterwards.
		prefs().edit().putInt("level", 2).commit();
		assertEquals(View.VISIBLE, start().findViewById(R.id.resumeGameButton).getVisibility());
	}

	@Test
	public void newGameResetsProgressAndStartsTheGame() {
		// New game must set level 1 and 100 coins, turn tip on, and store every pv_ flag from 0 to
		// 24 as false. The flags are read with default true, so a missing key fails as well. Once
		// the purchase flag is set, the 900 bought coins are kept and only the level resets.
		prefs().edit().putInt("level", 4).putInt("coins", 7).putBoolean("pv_3", true)
				.putBoolean("tip", false).commit();
		MainActivity activity = start();
		activity.findViewById(R.id.newGameButton).performClick();

		assertEquals(1, prefs().getInt("level", -1));
		assertEquals(100, prefs().getInt("coins", -1));
		assertTrue(prefs().getBoolean("tip", false));
		for (int i = 0; i < 25; i++) {
			assertFalse(prefs().getBoolean("pv_" + i, true));
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());

		// A player who bought coins keeps them.
		prefs().edit().putBoolean("purchase", true).putInt("coins", 900).commit();
		activity.findViewById(R.id.newGameButton).performClick();
		assertEquals(900, prefs().getInt("coins", -1));
		assertEquals(1, prefs().getInt("level", -1));
	}

	@Test
	public void resumeStartsTheGame() {
		// Resume starts GameActivity and leaves the stored level 3 untouched.
		prefs().edit().putInt("level", 3).commit();
		MainActivity activity = start();
		activity.findViewById(R.id.resumeGameButton).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, prefs().getInt("level", -1));
	}

	@Test
	public void howToPlayOpensTheDialogAndItsCloseButtonDismissesIt() {
		MainActivity activity = start();
		activity.findViewById(R.id.howToPlayButton).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GameDialog);
		assertTrue(dialog.isShowing());
		LinearLayout content = (LinearLayout) dialog.findViewById(R.id.dialogContent);
		assertEquals(activity.getString(R.string.howToPlay), ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals(activity.getString(R.string.howToPlayText), ((TextView) content.getChildAt(1)).getText().toString());

		dialog.findViewById(R.id.dialogCloseButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreGamesOpensTheStoreSearchForTheDeveloper() {
		MainActivity activity = start();
		// The developer name goes into the query as it is, so the URI string keeps its space.
		activity.findViewById(R.id.moreGamesButton).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://search?q=pub:Rebus Quiz", started.getData().toString());
	}
}
