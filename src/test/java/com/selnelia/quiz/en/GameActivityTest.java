/*
 * Drives GameActivity through Robolectric with native graphics. Each test seeds the default shared
 * preferences with a level and a coin count, builds the activity, then taps letter tiles, answer
 * slots, the hint trigger and dialog children. It then checks the views, preferences, played
 * sounds and dialogs that follow. The helpers read the view tree by tags: a tile's
 * R.id.chars_row_id tag is its letter-row index, and getCharAt returns null for that index once
 * the tile is placed. A slot's R.id.answer_row_id tag is its answer position.
 */
package com.selnelia.quiz.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.quiz.en.util.IabHelper;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Levels in assets/levels.json: 1 CAT, 2 APPLE, 3 ELEPHANT, 4 SUN (the last). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

	/**
	 * Shadows of every MediaPlayer built during a test, in creation order; the create listener in
	 * setUp fills it so played can ask which raw sound ran.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		// Gives every data source empty media info so the shadow players can be prepared and
		// started without a real file behind them.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		// The paid flag is static, so without this reset a test that turns billing to paid would
		// leave it paid for later tests in the same run.
		IabHelper.setPaidForTest(false);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes level and coins with commit before building, so the values are stored by the time the
	 * activity reads them during setup.
	 */
	private GameActivity start(int level, int coins) {
		prefs().edit().putInt("level", level).putInt("coins", coins).commit();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private String text(GameActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The tile buttons of the letter row, in child order. */
	private List<Button> tiles(GameActivity activity) {
		List<Button> res = new ArrayList<Button>();
		ViewGroup row = (ViewGroup) activity.findViewById(R.id.charsRowView);
		for (int i = 0; i < row.getChildCount(); i++) {
			// The letter row also holds one non-Button child, the hint trigger returned by bomb,
			// which is skipped here; a placed tile leaves the row, so the count drops from 12 as
			// letters go into slots.
			if (row.getChildAt(i) instanceof Button) res.add((Button) row.getChildAt(i));
		}
		return res;
	}

	private View bomb(GameActivity activity) {
		ViewGroup row = (ViewGroup) activity.findViewById(R.id.charsRowView);
		for (int i = 0; ; i++) {
			// Returns the first child that is not a Button; clicking it opens the hint dialog in
			// the tests below.
			if (!(row.getChildAt(i) instanceof Button)) return row.getChildAt(i);
		}
	}

	/** Taps the first tile showing letter; returns its letter-row index. */
	private int tap(GameActivity activity, char letter) {
		for (Button tile : tiles(activity)) {
			if (tile.getText().charAt(0) == letter) {
				// Read before the click, so the returned index is the tile's position in the
				// letter row, which getCharAt answers for.
				int index = (Integer) tile.getTag(R.id.chars_row_id);
				tile.performClick();
				return index;
			}
		}
		throw new AssertionError("no tile " + letter);
	}

	/** The topmost button of each answer slot. */
	private Button[] slots(GameActivity activity) {
		ViewGroup row = (ViewGroup) activity.findViewById(R.id.answerRowView);
		List<Button> res = new ArrayList<Button>();
		for (int i = 0; i < row.getChildCount(); i++) {
			Button b = (Button) row.getChildAt(i);
			// Several buttons may carry the same slot tag; the later child overwrites the earlier
			// one, and nulls pad the list so a slot number larger than the current size can still
			// be set.
			int slot = (Integer) b.getTag(R.id.answer_row_id);
			while (res.size() <= slot) res.add(null);
			res.set(slot, b);
		}
		return res.toArray(new Button[0]);
	}

	private String answer(GameActivity activity) {
		String res = "";
		// An empty slot shows a space, so an empty three-letter answer reads as three spaces.
		for (Button b : slots(activity)) res += b.getText();
		return res;
	}

	private char[] sortedLetters(GameActivity activity) {
		String res = "";
		// Walks all twelve letter-row indices; a letter now sitting in a slot is null here, so
		// only letters still in the row are collected.
		for (int i = 0; i < 12; i++) {
			if (activity.getCharAt(i) != null) res += activity.getCharAt(i);
		}
		char[] letters = res.toCharArray();
		Arrays.sort(letters);
		return letters;
	}

	private int centreColour(View view) {
		// Samples the middle pixel of the bitmap background; the class runs in native graphics
		// mode, so the bitmap holds real drawn pixels.
		android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private void win(GameActivity activity, String word) {
		// Taps the letters in order; each tap fills the first free slot, so the word lands left to
		// right.
		for (char c : word.toCharArray()) tap(activity, c);
	}

	private LinearLayout dialogContent(Dialog dialog) {
		return (LinearLayout) dialog.findViewById(R.id.dialogContent);
	}

	private boolean played(int sound) {
		for (ShadowMediaPlayer player : players) {
			// Matches the raw resource id each recorded player was created with against the sound
			// asked for.
			if (player.getSourceResId() == sound) return true;
		}
		return false;
	}

	@Test
	public void openingShowsTopBarSlotsTilesAndPicture() {
		// Level 1 is CAT: three empty slots, twelve tiles that include C, A and T, and a coin text
		// with a trailing space.
		GameActivity activity = start(1, 100);

		assertEquals("Level 1", text(activity, R.id.levelTextView));
		assertEquals("100 ", text(activity, R.id.coinsTextView));
		assertEquals("   ", answer(activity));
		assertEquals(12, tiles(activity).size());
		String letters = new String(sortedLetters(activity));
		for (char c : "CAT".toCharArray()) assertTrue(letters.indexOf(c) >= 0);
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void aTappedTileFillsTheFirstSlotAndATappedSlotReturnsIt() {
		GameActivity activity = start(1, 100);
		// Tapping T fills slot 0 and empties its tile index; tapping that slot sends T back to the
		// same index, restoring twelve tiles.
		int index = tap(activity, 'T');

		assertEquals("T  ", answer(activity));
		assertNull(activity.getCharAt(index));
		assertEquals(11, tiles(activity).size());

		slots(activity)[0].performClick();
		assertEquals("   ", answer(activity));
		assertEquals(Character.valueOf('T'), activity.getCharAt(index));
		assertEquals(12, tiles(activity).size());
	}

	@Test
	public void aWrongWordTurnsRedUntilALetterGoesBack() {
		GameActivity activity = start(1, 100);
		// ACT uses CAT's letters in the wrong order, so the full row is judged wrong: every slot
		// turns red and the wrong sound plays. Taking one letter back makes the slots blue again,
		// and no dialog opens.
		win(activity, "ACT");

		assertTrue(played(R.raw.wrong));
		for (Button slot : slots(activity)) assertEquals(0xFFE53935, centreColour(slot));

		slots(activity)[2].performClick();
		assertEquals(0xFF1565C0, centreColour(slots(activity)[0]));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRightWordMovesOnOnceByButtonCancelCloseOrTimer() {
		// Four ways out of the win dialog: 0 clicks its first container child, 1 cancels it, 2
		// waits for the timer, 3 clicks close. Each must end on level 2 with 10 more coins.
		for (int way = 0; way < 4; way++) {
			GameActivity activity = start(1, 100);
			Drawable firstPicture = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
			win(activity, "CAT");
			assertTrue(played(R.raw.correct));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof SimpleDialog && dialog.isShowing());

			if (way == 0) ((ViewGroup) dialog.findViewById(R.id.dialogContainer)).getChildAt(0).performClick();
			if (way == 1) dialog.cancel();
			if (way == 3) dialog.findViewById(R.id.dialogCloseButton).performClick();
			// On the timer path, 1499 ms is still before the automatic advance, so level 1
			// remains; the other paths have already moved on. The next three-second idle lets the
			// timer fire, and level 2 with 110 coins shows the advance happened only once.
			ShadowLooper.idleMainLooper(way == 2 ? 1499 : 0, TimeUnit.MILLISECONDS);
			assertEquals(way == 2 ? "Level 1" : "Level 2", text(activity, R.id.levelTextView));
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

			assertFalse(dialog.isShowing());
			assertEquals("Level 2", text(activity, R.id.levelTextView));
			assertEquals("110 ", text(activity, R.id.coinsTextView));
			assertEquals(2, prefs().getInt("level", -1));
			assertEquals(110, prefs().getInt("coins", -1));
			assertEquals("     ", answer(activity));
			assertNotSame(firstPicture, ((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
			// Clears the latest-dialog record so the next pass reads its own dialog.
			ShadowDialog.reset();
		}
	}

	@Test
	public void removeWrongLettersKeepsRightOnesAndLeavesOnlyNeededTiles() {
		// Level 2 is APPLE. After A, P, L, slots 0 and 1 are right and L in slot 2 is wrong. Hint
		// child 1 costs 50 coins (100 to 50): it keeps A and P, sends L back, and leaves only E, L
		// and P as tiles.
		GameActivity activity = start(2, 100);
		win(activity, "APL");
		bomb(activity).performClick();
		Dialog hints = ShadowDialog.getLatestDialog();
		dialogContent(hints).getChildAt(1).performClick();

		assertTrue(played(R.raw.bomb));
		assertEquals("50 ", text(activity, R.id.coinsTextView));
		assertEquals("AP   ", answer(activity));
		assertEquals("ELP", new String(sortedLetters(activity)));
		assertEquals(3, tiles(activity).size());
		// Letters kept by the hint are locked: tapping slot 0 leaves the answer unchanged.
		slots(activity)[0].performClick();
		assertEquals("AP   ", answer(activity));

		// After the wrong letters are gone, preparing the hint dialog again hides that option and
		// keeps the reveal option visible.
		activity.showDialog(GameActivity.HINT_DIALOG);
		activity.onPrepareDialog(GameActivity.HINT_DIALOG, hints);
		assertEquals(View.GONE, dialogContent(hints).getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, dialogContent(hints).getChildAt(2).getVisibility());
	}

	@Test
	public void revealALetterLocksTheRightLetterAndSendsTheWrongOneBack() {
		// TCA puts a wrong letter in every CAT slot. Reveal, hint child 2, costs 20 coins (100 to
		// 80). Afterwards one slot holds its right letter, the letter that was there is back at
		// the tile index recorded in from, and tapping that slot changes nothing.
		GameActivity activity = start(1, 100);
		String placed = "TCA";
		int[] from = new int[3];
		for (int i = 0; i < 3; i++) from[i] = tap(activity, placed.charAt(i));
		bomb(activity).performClick();
		dialogContent(ShadowDialog.getLatestDialog()).getChildAt(2).performClick();

		assertTrue(played(R.raw.hint));
		assertEquals("80 ", text(activity, R.id.coinsTextView));
		String now = answer(activity);
		int revealed = -1;
		for (int i = 0; i < 3; i++) if (now.charAt(i) == "CAT".charAt(i)) revealed = i;
		assertTrue(revealed >= 0);
		assertEquals(Character.valueOf(placed.charAt(revealed)), activity.getCharAt(from[revealed]));
		slots(activity)[revealed].performClick();
		assertEquals(now, answer(activity));
	}

	@Test
	public void aTileRefusedByAFullAnswerRowSurvivesTheNextRedraw() {
		GameActivity activity = start(1, 100);
		int c = 0;
		while (activity.getCharAt(c) != 'C') c++;
		// Three tiles other than C fill the row, then the first C tile is tapped.
		for (int filled = 0; filled < 3; filled++) {
			for (Button tile : tiles(activity)) {
				if (tile.getText().charAt(0) != 'C') {
					tile.performClick();
					break;
				}
			}
		}
		for (Button tile : tiles(activity)) {
			if ((Integer) tile.getTag(R.id.chars_row_id) == c) tile.performClick();
		}
		assertEquals(Character.valueOf('C'), activity.getCharAt(c));

		bomb(activity).performClick();
		dialogContent(ShadowDialog.getLatestDialog()).getChildAt(1).performClick();
		assertEquals(Character.valueOf('C'), activity.getCharAt(c));
		boolean shown = false;
		for (Button tile : tiles(activity)) {
			shown |= (Integer) tile.getTag(R.id.chars_row_id) == c && tile.getText().toString().equals("C");
		}
		assertTrue(shown);
	}

	@Test
	public void aHintWithTooFewCoinsOpensTheCoinsDialog() {
		// Ten coins are fewer than the 50 that remove-letters costs, so nothing is spent or placed
		// and the Coins dialog opens instead.
		GameActivity activity = start(1, 10);
		bomb(activity).performClick();
		dialogContent(ShadowDialog.getLatestDialog()).getChildAt(1).performClick();

		assertEquals("10 ", text(activity, R.id.coinsTextView));
		assertEquals(10, prefs().getInt("coins", -1));
		assertEquals("   ", answer(activity));
		TextView title = (TextView) dialogContent(ShadowDialog.getLatestDialog()).getChildAt(0);
		assertEquals("Coins", title.getText().toString());
	}

	@Test
	public void theCoinsDialogShowsThreePacksAndTheNoAdsLineUntilAPurchase() {
		// The coins dialog holds a title, three CoinedButton packs at children 1 to 3 and a no-ads
		// line at child 4. Both the coin image and the coin count open it. Once the purchase flag
		// is stored, preparing it again drops the line, leaving four children.
		GameActivity activity = start(1, 100);
		activity.findViewById(R.id.coinImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout content = dialogContent(dialog);

		assertEquals(5, content.getChildCount());
		for (int i = 1; i <= 3; i++) assertTrue(content.getChildAt(i) instanceof CoinedButton);
		assertEquals("Any purchase removes the ads", ((TextView) content.getChildAt(4)).getText().toString());
		dialog.findViewById(R.id.dialogCloseButton).performClick();
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.coinsTextView).performClick();
		assertTrue(dialog.isShowing());
		prefs().edit().putBoolean("purchase", true).commit();
		activity.onPrepareDialog(GameActivity.COINS_DIALOG, dialog);
		assertEquals(4, content.getChildCount());
	}

	@Test
	public void buyingAPackNeedsPaymentThenAddsItsCoinsAndHidesAds() {
		// Unpaid, a pack click changes nothing: the coins stay, no purchase flag is stored and the
		// ad view stays visible. Once billing answers paid, the packs add 500, 1500 and 5000 coins
		// in child order, and the purchase flag hides the ads.
		GameActivity activity = start(1, 100);
		activity.findViewById(R.id.coinImage).performClick();
		LinearLayout content = dialogContent(ShadowDialog.getLatestDialog());

		content.getChildAt(1).performClick();
		assertEquals("100 ", text(activity, R.id.coinsTextView));
		assertFalse(prefs().getBoolean("purchase", false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

		IabHelper.setPaidForTest(true);
		int[] adds = {500, 1500, 5000};
		int coins = 100;
		for (int i = 0; i < 3; i++) {
			content.getChildAt(i + 1).performClick();
			coins += adds[i];
			assertEquals(coins + " ", text(activity, R.id.coinsTextView));
		}
		assertEquals(coins, prefs().getInt("coins", -1));
		assertTrue(prefs().getBoolean("purchase", false));
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void winningTheLastLevelEndsTheGame() {
		// Level 4, SUN, is the last. Closing its win dialog opens the end dialog and stores level
		// -1 with the 10 earned coins. The end dialog's child 2 opens the developer's store search
		// and finishes the activity.
		GameActivity activity = start(4, 100);
		win(activity, "SUN");
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContainer)).getChildAt(0).performClick();

		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof GameDialog && end.isShowing());
		assertEquals("Congratulations!", ((TextView) dialogContent(end).getChildAt(0)).getText().toString());
		assertEquals(-1, prefs().getInt("level", 0));
		assertEquals(110, prefs().getInt("coins", 0));
		dialogContent(end).getChildAt(2).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://search?q=pub:Rebus Quiz", store.getData().toString());
		assertTrue(activity.isFinishing());

		// Opened again after the end, the game shows the end dialog instead of a level.
		ShadowDialog.reset();
		Robolectric.buildActivity(GameActivity.class).setup();
		end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof GameDialog && end.isShowing());

		// A stored level past the last opens the end dialog at once; its close button finishes.
		activity = start(5, 100);
		end = ShadowDialog.getLatestDialog();
		assertTrue(end.isShowing());
		end.findViewById(R.id.dialogCloseButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBackImageReturnsToTheMenu() {
		GameActivity activity = start(1, 100);
		activity.findViewById(R.id.backImage).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressIsReadBackWhenTheGameOpensAgain() {
		// Two seconds lets the win timer advance, so a newly built activity reads level 2 and 110
		// coins back from preferences.
		win(start(1, 100), "CAT");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("Level 2", text(again, R.id.levelTextView));
		assertEquals("110 ", text(again, R.id.coinsTextView));
	}

	@Test
	public void tilesHoldEveryLetterOfAWordWithRepeatsAndLongWordsGetSmallerSlots() {
		// Level 3 is ELEPHANT. Removing each of its eight letters once, both Es included, must
		// succeed and leave four extra tiles out of twelve. Its eight slots are narrower than a
		// tile.
		GameActivity activity = start(3, 100);
		List<Character> letters = new ArrayList<Character>();
		for (char c : sortedLetters(activity)) letters.add(c);
		for (char c : "ELEPHANT".toCharArray()) assertTrue(letters.remove(Character.valueOf(c)));
		assertEquals(4, letters.size());
		View slot = slots(activity)[0];
		assertEquals(8, slots(activity).length);
		assertTrue(slot.getLayoutParams().width < tiles(activity).get(0).getLayoutParams().width);
	}

	@Test
	public void removeFromListTakesOnlyTheFirstMatch() {
		// Only the first P goes; a letter that is absent leaves the list as it was, with no
		// exception.
		List<Character> list = new ArrayList<Character>(Arrays.asList('A', 'P', 'P', 'L', 'E'));
		GameActivity.removeFromList(list, 'P');
		assertEquals(Arrays.asList('A', 'P', 'L', 'E'), list);
		GameActivity.removeFromList(list, 'Z');
		assertEquals(Arrays.asList('A', 'P', 'L', 'E'), list);
	}
}
