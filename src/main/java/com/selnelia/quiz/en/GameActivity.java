/*
 * Runs one quiz level at a time: the saved level and coin count come from the default shared
 * preferences, the level's word comes from a JSON asset, and its picture comes from an image
 * asset. generateCharsArray fills a 12-slot letter pool for the chars row, and the answer row
 * checks guesses through verifyWord. A win opens a dialog whose button, cancel or 1.5-second timer
 * calls nextLevel, which pays the prize, saves progress and loads the next level or the end
 * dialog. Hints spend coins through managed dialogs (showDialog, onCreateDialog, onPrepareDialog).
 * In-app billing sells coins: the purchase callback consumes the item and the consume callback
 * credits the coins.
 */
package com.selnelia.quiz.en;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.quiz.en.util.IabHelper;
import com.selnelia.quiz.en.util.IabResult;
import com.selnelia.quiz.en.util.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Keys into the default shared preferences; setLevel and setCoins write the level and coin
	 * keys, and the purchase key is set after any successful purchase.
	 */
	public static final String COINS_PREFERENCE = "coins";
	public static final String LEVEL_PREFERENCE = "level";
	public static final String PURCHASE_PREFERENCE = "purchase";
	public static final String RATE_PREFERENCE = "rate";
	public static final String TIP_PREFERENCE = "tip";
	public static final String PARTS_VISIBLE_PREFERENCE = "pv_";
	
	/**
	 * Coin economy: a first run starts with 100 coins, hint 1 costs 50, hint 2 costs 20, and each
	 * solved level pays 10.
	 */
	public static final int START_COINS = 100;
	public static final int HINT1_PRICE = 50;
	public static final int HINT2_PRICE = 20;
	public static final int LEVEL_PRIZE = 10;
	public static final int RATE_PRIZE = 100;
	/**
	 * Lowercase filler alphabet; generateCharsArray removes word letters from it in lowercase and
	 * uppercases the pool afterwards.
	 */
	public static final String ABC = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog refreshes it
	 * before it is shown.
	 */
	public static final int COINS_DIALOG = 0;
	public static final int WIN_DIALOG = 2;
	public static final int HINT_DIALOG = 3;
	public static final int END_DIALOG = 4;
	
	private ImageView backImage;
	private TextView levelTextView;
	private TextView coinsTextView;
	private ImageView coinImage;
		
	private IabHelper mHelper;
	
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	private mTools mtools;
	
	/**
	 * Letter pool drawn by charsRow, with 12 slots to match generateCharsArray; the hint handlers
	 * write null into slots to drop letters from it.
	 */
	private Character[] chars;
	/**
	 * Current answer, always uppercased by loadLevel.
	 */
	private String word;
	private int level;
	private int coins;
	/**
	 * Set by hint 1 so onPrepareDialog disables that option for the rest of the level; nextLevel
	 * clears it.
	 */
	private boolean usedHint1 = false;
	/**
	 * Set when the win dialog is prepared and cleared by nextLevel, so the delayed timer advances
	 * only if the button or cancel has not already done so.
	 */
	private boolean allowNextLevel = false;
	
	/**
	 * Coin icon scaled in initGUI and reused by the dialog buttons, so dialogs must be built after
	 * initGUI.
	 */
	private Bitmap coinBitmap;
	private int coinsTextColor;
	private int normalTextColor;
	/**
	 * Latest GameDialog made by onCreateDialog; the win case uses it only for its context.
	 */
	private GameDialog dialog;
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	
	private AnswerRow answerRow;
	private CharsRow charsRow;
	private GameImage gameImage;
	
	/**
	 * The only player; playSong releases the previous one before creating the next.
	 */
	private MediaPlayer mediaPlayer = null;
	private JSONArray levels = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		
		mtools = new mTools(this);
		
		//When creating activity, init in app purchace service
		
		String base64EncodedPublicKey = getResources().getString(R.string.base64EncodedPublicKey);
		// Billing setup is asynchronous and a failure is only logged, so the purchase buttons
		// still call the helper afterwards.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		mHelper.startSetup(new 
				IabHelper.OnIabSetupFinishedListener() {
				    public void onIabSetupFinished(IabResult result) 
				    {
				        if (!result.isSuccess()) {
				            Log.d(MainActivity.LOGTAG, "Problem setting up In-app Billing: " + result);
				        }
				    }
		});
		
		//Define listener, that is used when purchase is consumed
		
		mConsumeFinishedListener = 
		    new IabHelper.OnConsumeFinishedListener() {
		        // Runs after consumeAsync; on success it credits coins by SKU through setCoins,
		        // which also saves them (coins_500 turns 120 coins into 620), and an unknown SKU
		        // adds nothing.
		        public void onConsumeFinished(Purchase purchase, 
		            IabResult result) {

		            Log.d(MainActivity.LOGTAG, "mConsumeFinishedListener result: "+result);
		        	
		            if (result.isSuccess()) {
		            	
		               // provision the in-app purchase to the user
		            	if (purchase.getSku().equals("coins_500")){
		            		setCoins(coins+500);
		            	}else if (purchase.getSku().equals("coins_1500")){
		            		setCoins(coins+1500);
		            	}else if (purchase.getSku().equals("coins_5000")){
		            		setCoins(coins+5000);
		            	}
		            	
		            }
		            else {
		            	Log.d(MainActivity.LOGTAG, "Error purchasing: " + result);
		            }
		        }
		    };
			  
		
		
		// On success the no-ads flag is saved and the ad hidden, then the item is consumed so it
		// can be bought again; the coins arrive only in the consume callback.
		mPurchaseFinishedListener = 
			new IabHelper.OnIabPurchaseFinishedListener() {
		        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {	
		            Log.d(MainActivity.LOGTAG, "mPurchaseFinishedListener result: "+result);
		        	if (result.isFailure()) {
		            	Log.d(MainActivity.LOGTAG, "Error purchasing: " + result);
		            	return;
		            }      
		        	else {
		               preferencesEditor.putBoolean(PURCHASE_PREFERENCE, true);
		               preferencesEditor.commit();
		               hideAd();
		               mHelper.consumeAsync(purchase, 
		            		   mConsumeFinishedListener);
		            }
		        }
		};
		
		
		// One editor is shared by setLevel, setCoins and the purchase callback, and each of them
		// commits synchronously.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferencesEditor = preferences.edit();
		
		// A first run starts at level 1 with START_COINS.
		level = preferences.getInt(LEVEL_PREFERENCE, 1);
		coins = preferences.getInt(COINS_PREFERENCE, START_COINS);
		
		if (preferences.getBoolean(PURCHASE_PREFERENCE, false)){
			hideAd();
		}
		
		coinsTextColor = getResources().getColor(R.color.coinsTextColor);
		normalTextColor = getResources().getColor(R.color.normalTextColor);
		
		// Must run before initGUI, which sizes the views that initTopBar looks up and stores in
		// fields.
		initTopBar();
		
		chars = new Character[12];
		
		try{
		    
			//put levels into json object
		    InputStream is = getAssets().open("levels.json");

		    // The whole asset is read into one buffer sized by available() and parsed as a JSON
		    // array with one object per level; on any exception the trace is printed and levels
		    // stays null.
		    int size = is.available();

		    byte[] buffer = new byte[size];

		    is.read(buffer);

		    is.close();
		    
		    levels = new JSONArray(new String(buffer));
				        
		}
		catch(Exception e){
		    e.printStackTrace();
		}
		
		// Level 1 is the default on first run. A stored level past the last entry, or the -1 that
		// nextLevel stores after the last level, goes straight to the end dialog without building
		// the game views.
		if (level > levels.length() || level == -1){
			showDialog(END_DIALOG);
		}else{
			// initGUI creates answerRow, charsRow and gameImage, which loadLevel uses, so it must
			// come first.
			initGUI();	
			loadLevel();
		}

	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The helper is disposed and nulled here; purchase callbacks reach this activity only
	    // while it exists.
	    if (mHelper != null) mHelper.dispose();
	    mHelper = null;
	    // The last sound's player is released too; playSong releases only the ones before it.
	    if (mediaPlayer != null) mediaPlayer.release();
	    mediaPlayer = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	                                 Intent data) 
	{
		Log.d(MainActivity.LOGTAG, "onActivityResult("+requestCode+","+resultCode+","+data);
	    // The purchase flow returns here, and the helper turns a billing result into a call to
	    // mPurchaseFinishedListener; other results go to the superclass.
	    if (!mHelper.handleActivityResult(requestCode, 
	    		resultCode, data)) 
	    { 
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app 
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else 
	    {
	        Log.d(MainActivity.LOGTAG, "onActivityResult handled by IABUtil.");
	    }
	}
	
	private void hideAd(){
		findViewById(R.id.adView).setVisibility(View.GONE);
	}
	
	private void loadLevel(){
		
		
		
		try {
			
			
			// Levels are 1-based, so level 1 reads entry 0; the word is under key "w" and is
			// uppercased so it compares with the uppercase pool.
			JSONObject levelObject = levels.getJSONObject(level-1);
			word = levelObject.getString("w").toUpperCase();
			
			//Setup number of input chars according to current word length
			answerRow.setSize(word.length());
			
			generateCharsArray();
			charsRow.drawChars();
			
			gameImage.setBitmap(loadImage(level));

		} catch (JSONException e) {
			// A JSON error is printed, and the previous word, pool and picture stay on screen.
			e.printStackTrace();
		}

	}
	
	/*
	 * Verify if input is the same as current levels word
	 * */
	public boolean verifyWord(String userEnteredWord){
		
		boolean toReturn = false;
		
		if (word.equals(userEnteredWord)) {
			toReturn = true;
			
			playSong(R.raw.correct);
			
			showDialog(WIN_DIALOG);
			
		}else{
			playSong(R.raw.wrong);
		}
		
			
		return toReturn;
		
	}
	
	/**
	 * Updates the field and label, then saves at once; nextLevel stores -1 here after the last
	 * level.
	 */
	private void setLevel(int _level){
		level = _level;
		
		updateLevelTextView();
		
		preferencesEditor.putInt(LEVEL_PREFERENCE, level);
    	preferencesEditor.commit();

	}

	private void setCoins(int _coins){
    	coins = _coins;
    	
    	updateCoinsTextView();
    	
    	preferencesEditor.putInt(COINS_PREFERENCE, coins);
    	preferencesEditor.commit();
    	
    }
	
	/**
	 * The word must be at most 12 letters. For "CAT", 9 filler letters are needed. Each word
	 * letter is dropped from the filler alphabet with 75% odds (nextFloat above 0.25), so filler
	 * can still repeat a word letter. Filler is drawn uniformly with repeats, then all 12 letters
	 * are uppercased and shuffled into chars.
	 */
	private void generateCharsArray(){
		Random randomGenerator = new Random();
		
		int additionalCharsNeeded = 12 - word.length();
		
		StringBuilder charBuilder = new StringBuilder();
				
		charBuilder.append(word);
		
		String lettersToReplace = ABC;
		
		for (int i=0; i < word.length(); i++){
			//randomly remove letters of the word from the filler alphabet
			if (randomGenerator.nextFloat() > 0.25F){
				// replace drops every occurrence, so a repeated word letter only gets another
				// chance at removal.
				lettersToReplace = lettersToReplace.replace(word.substring(i,i+1).toLowerCase(), "");
			}
		}

		for (int i=0; i< additionalCharsNeeded; i++){
			charBuilder.append( lettersToReplace.charAt( (int) Math.floor( Math.random() * lettersToReplace.length() ) ) );
		}
		
		
		List<Character> list = new ArrayList<Character>();
		
	    for(char c : charBuilder.toString().toUpperCase().toCharArray()) list.add(c);
	      
	      charBuilder = new StringBuilder(12);
	      
	      // Shuffles by taking a random remaining index until the list is empty, giving a uniform
	      // permutation.
	      while(list.size() != 0) {
	          int randPicker = (int)(Math.random()*list.size());
	          charBuilder.append(list.remove(randPicker));
	      }
	    
	    for (int i =0; i<charBuilder.length(); i++){
	    	
	    	chars[i] = charBuilder.charAt(i);
	    }
		
	}
	
	/**
	 * x is a pool slot from 0 to 11; the value may be null.
	 */
	public Character getCharAt(int x){
		return chars[x];
	}
	
	public Character setCharAt(int x, Character value){
		chars[x] = value;
		return value;
	}
	

	/**
	 * Managed dialogs call this once per id and then cache the result; onPrepareDialog runs before
	 * every showing. The coins id falls to the default branch, which leaves an empty GameDialog
	 * that onPrepareDialog fills.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogCode) {
		Dialog toReturn = null;
		
		//Initialize nested and nesting dialog views
		
		dialog = new GameDialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		// Spacing unit of 10% of screen width, so a 720 px wide screen gives 72; hint buttons use
		// half of it.
		int gap = (int) (widthPixels*0.1f);
		
		switch(dialogCode){
		
			// The win dialog has one button; clicking it or cancelling both dismiss it and
			// advance, and this case returns early, skipping the shared show below.
			case WIN_DIALOG:
				
				SimpleDialog simpleDialog = new SimpleDialog(this);
				toReturn = simpleDialog;
				
				simpleDialog.setCancelable(true);
				simpleDialog.setCanceledOnTouchOutside(true);
				

				View.OnClickListener nextLevel = new View.OnClickListener() {
					public void onClick(View v) {			
						dismissDialog(WIN_DIALOG);
						nextLevel();
						
					}
				};
				
				CoinedButton[] views = {new CoinedButton(dialog.getContext())};
				// The "+10" label is a literal and does not follow LEVEL_PRIZE.
				views[0].init("+10", 
						coinsTextColor, 
						getString(R.string.okay), 
						normalTextColor,
						coinBitmap,
						gap);
				views[0].setOnClickListener(nextLevel);
				
				simpleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dismissDialog(WIN_DIALOG);
						nextLevel();
					}
				});
				
				simpleDialog.init(views,gap,nextLevel);
				
				simpleDialog.show();
				
				return toReturn;
			
			case HINT_DIALOG:
				
				CoinedButton[] hints = new CoinedButton[2];
				
				hints[0] =  new CoinedButton(dialog.getContext());
				hints[0].init(getString(R.string.hint1), normalTextColor, String.valueOf(HINT1_PRICE), coinsTextColor,coinBitmap,(int) (gap*0.5));
				
				// Hint 1 locks every correct answer cell as revealed and returns each wrong letter
				// to the pool slot stored in its button tag. It then keeps in the pool only the
				// letters still needed. For "CAT" answered as "CO_", C is revealed, O goes back,
				// and the pool keeps one A and one T with every other slot null.
				hints[0].setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dismissDialog(HINT_DIALOG);
						if (coins >= HINT1_PRICE){
							playSong(R.raw.bomb);
							setCoins(coins - HINT1_PRICE);
							
							usedHint1 = true;
							GameChar[] answerChars = answerRow.getChars();
							
							ArrayList<Character> wordList = new ArrayList<Character>(word.length());
							
							for (int j=0;j<word.length();j++){
								
								if (answerChars[j] != null &&
										answerChars[j].getValue() == word.charAt(j)){
									answerChars[j].setRevealed(true);
								}else{
									Character nextChar = word.charAt(j);
									//add next char to a new list
									wordList.add(nextChar);
									
									// A filled but wrong cell goes back to the pool slot recorded
									// in its button tag and is replaced by an empty cell.
									if (!answerChars[j].isEmpty()){
										
										setCharAt((Integer)answerChars[j].getButton().getTag(R.id.chars_row_id), answerChars[j].getValue());
										charsRow.drawCharAt((Integer)answerChars[j].getButton().getTag(R.id.chars_row_id));
										answerChars[j] = answerRow.createEmptyChar();
									}
								}
							}
							
							 // Each kept pool letter uses up one entry of the needed list, so a
							 // word like "BOOK" keeps exactly two O letters.
							 for (int k=0;k<chars.length; k++){
								 if (chars[k] != null && wordList.contains(chars[k])){
									 GameActivity.removeFromList(wordList,chars[k]);
								 }else{
									 chars[k] = null;
								 }
							 }
							 charsRow.drawChars();
							 answerRow.checkWord();
							 answerRow.redrawChars();

						}else{
							
							// Too few coins opens the coin shop instead.
							showDialog(COINS_DIALOG);
						}
					}
				});
				hints[1] = new CoinedButton(dialog.getContext());
				hints[1].init(getString(R.string.hint2), normalTextColor, String.valueOf(HINT2_PRICE), coinsTextColor,coinBitmap,(int) (gap*0.5));
				// Hint 2 reveals one random cell that is not missing, revealed or already correct.
				// It returns any wrong letter there to the pool, then takes one copy of the right
				// letter from the pool. When the pool has none, it empties the answer cells that
				// hold that letter in wrong places.
				hints[1].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(HINT_DIALOG);
						if (coins >= HINT2_PRICE){
							
							playSong(R.raw.hint);
							
							setCoins(coins - HINT2_PRICE);
							
							boolean jumpOut = false;
							Character toRemove = new Character(' ');
							int randVal;
							
							GameChar[] answerChars = answerRow.getChars();
							
							Random randomizer = new Random();
							do{
								
								// continue in a do-while jumps to the condition, and jumpOut is
								// still false, so another index is drawn.
								randVal = randomizer.nextInt(answerChars.length);
								
								if ( answerChars[randVal] == null
										|| answerChars[randVal].isRevealed()
										|| (!answerChars[randVal].isEmpty() 
												&& answerChars[randVal].getValue() == word.charAt(randVal))
									){
									
									//char is missing, revealed or already correct
									continue;
								}
								
								if (!answerChars[randVal].isEmpty()){
									
									//return character to the unemployed pool
									setCharAt((Integer)answerChars[randVal].getButton().getTag(R.id.chars_row_id), answerChars[randVal].getValue());
									charsRow.drawCharAt((Integer)answerChars[randVal].getButton().getTag(R.id.chars_row_id));
								}
								
								toRemove = word.charAt(randVal);
								jumpOut = true;
								
								//remove the first occurrence of the revealed char from the chars row
								boolean charFound = false;
								
								for (int k=0;k<chars.length;k++){
									
									if (chars[k] != null && chars[k].equals(toRemove)){
										chars[k] = null;
										charFound = true;
										charsRow.drawChars();
										break;
									}
								}
								//if there is no chars left, iterate through answers
								if (!charFound){
									for (int k=0;k<answerChars.length;k++){
										if (answerChars[k] != null
												&& !answerChars[k].isEmpty()
												&& !answerChars[k].isRevealed()
												&& answerChars[k].getValue() != word.charAt(k)
												&& toRemove.equals(answerChars[k].getValue())){
											
											answerRow.setCharAt(answerRow.createEmptyChar(), k);
										}
									}
								}
								
								
								
								GameChar replacement = new GameChar(toRemove);
								replacement.setRevealed(true);
								
								answerRow.setCharAt(replacement, randVal);
								
								
							}while (!jumpOut);

						}else{
							
							showDialog(COINS_DIALOG);
						}
					}
				});
				
				// The close action only dismisses, so the dialog is reused from the cache next
				// time.
				dialog.init(getString(R.string.hints), hints, gap,new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(HINT_DIALOG);
					}
				});
				
				break;
				
			case END_DIALOG:
					
				View[] vv = new View[2];
					
				TextView textView =  new TextView(dialog.getContext());
			    textView.setText(getString(R.string.endGameText));
					
			    textView.setGravity(Gravity.CENTER);
			    textView.setTypeface(MainActivity.getCustomTypeface(getApplicationContext()));
			    textView.setTextColor(getResources().getColor(R.color.dialogTextColor) );
			    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (gap*0.5));
					
			    // Closing the end dialog leaves the activity, since no level remains.
			    View.OnClickListener finishActivity = new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				};
					
				CoinedButton button = new CoinedButton(dialog.getContext());
				button.init(null,coinsTextColor, getString(R.string.moreGamesButton),normalTextColor,null,(int)(gap*0.62));
				
				
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						  // Opens a store search for the developer name from resources; NEW_TASK
						  // is needed because the application context, not the activity, starts
						  // it.
						  Intent intent = new Intent(Intent.ACTION_VIEW, 
										Uri.parse("market://search?q=pub:"+getResources().getString(R.string.dev_name)) );
						  
						  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  
						  getApplicationContext().startActivity(intent);
						  finish();
					}
				});
					
				vv[0] = textView;
				vv[1] = button;
					
				// The end dialog overrides the cancelable defaults set above, so only its buttons
				// close it.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
					
				dialog.init(getString(R.string.congrats), vv, gap, finishActivity);
					
				break;
		
			default:
				break;
			}
		
		//Show dialog on screen
		
		dialog.show();
		toReturn = dialog;
		
		return toReturn;
	}
	
	/**
	 * Removes only the first equal element, so duplicates are used up one at a time; nulls are
	 * skipped, and no match leaves the list unchanged.
	 */
	public static void removeFromList(List<Character> list, Character toRemove){
		
		//remove the first occurrence of the given character
		
		for (int k=0;k<list.size();k++){
			if (list.get(k) != null && list.get(k).equals(toRemove)){
				list.remove(k);
				break;
			}
		}
	}
	
	/**
	 * Rebuilt on every showing so the no-ads notice follows the current purchase flag. Slot 0 is
	 * null, slots 1 to 3 are purchase buttons, and slot 4 holds the notice or null.
	 */
	private void initCoinsDialog(GameDialog dialog, int gap){

		View[] dialogViews = new View[5];
		
		dialogViews[0] = null;
		
		CoinedButton button1 = new CoinedButton(dialog.getContext()); 
		button1.init(getString(R.string.coins1), 
				coinsTextColor, 
				getString(R.string.coins1price), 
				normalTextColor,
				coinBitmap,
				(int) (gap*0.5));
			
		button1.setOnClickListener(
				new View.OnClickListener() {
			public void onClick(View v) {
				// The request code equals the coin amount; the result returns through
				// onActivityResult and then mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(GameActivity.this, 
			               "coins_500", 500, mPurchaseFinishedListener, "500 coins");
			}
		});
			
		dialogViews[1] = button1;
			
		CoinedButton button2 = new CoinedButton(dialog.getContext());
		button2.init(getString(R.string.coins2),
				coinsTextColor, 
				getString(R.string.coins2price),
				normalTextColor,
				coinBitmap, 
				(int) (gap*0.5));
		button2.setOnClickListener(
				new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(GameActivity.this, 
			               "coins_1500", 1500, mPurchaseFinishedListener, "1100 coins");
			}
		});
			
		dialogViews[2] = button2;
			
		CoinedButton button3 = new CoinedButton(dialog.getContext()); 
		button3.init(getString(R.string.coins3),
				coinsTextColor, 
				getString(R.string.coins3price), 
				normalTextColor,
				coinBitmap,
				(int) (gap*0.5));
			
		button3.setOnClickListener(
				new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(GameActivity.this, 
			               "coins_5000", 5000, mPurchaseFinishedListener, "3000 coins");
			}
		});
			
		dialogViews[3] = button3;

		
		TextView textView;
		
		
		// The notice is shown only until a purchase has been saved.
		if (!preferences.getBoolean(PURCHASE_PREFERENCE, false)){
			
			textView = new TextView(dialog.getContext());
			// This setTextSize uses the default scaled-pixel unit, unlike the pixel sizes used
			// elsewhere.
			textView.setTextSize((int) (gap*0.25));
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(MainActivity.getCustomTypeface(getApplicationContext()));
			textView.setTextColor(getResources().getColor(R.color.dialogTextColor) );
			
			textView.setText(getString(R.string.noAds));
			dialogViews[4] = textView;
			
		}else{
			
			dialogViews[4] = null;
		}
		
		dialog.init(getString(R.string.coins), dialogViews, gap, new View.OnClickListener() {
			public void onClick(View v) {
				dismissDialog(COINS_DIALOG);
			}
		});
		
	}
	

	/**
	 * Pays the prize and saves the next level. With 50 levels, finishing level 50 stores 51, which
	 * exceeds the count, so the end dialog opens and -1 is saved; onCreate then goes straight to
	 * the end dialog on later launches.
	 */
	private void nextLevel(){
		usedHint1 = false;
		allowNextLevel = false;
		setCoins(coins + LEVEL_PRIZE);
		setLevel(level + 1);
		
		if (level > levels.length()){
			showDialog(END_DIALOG);
			setLevel(-1);
		}else{
			loadLevel();
			
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		switch(id){
			case COINS_DIALOG:
				
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int widthPixels = displayMetrics.widthPixels;
				int gap = (int) (widthPixels*0.1f);
				
				initCoinsDialog((GameDialog) dialog, gap);
				
				break;
			case WIN_DIALOG:
				// The Handler is created on the UI thread, so the delayed dismissal runs there
				// too.
				allowNextLevel = true;
				//Close dialog after 1.5 seconds
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismissDialog(WIN_DIALOG);
						if (allowNextLevel){
							nextLevel();
						}
						
					}
				}, 1500L);
				
				break;
			case HINT_DIALOG:
				
				((GameDialog) dialog).setEnabledAt(1, !usedHint1);
				
				break;
				
			default:
				break;
		}
		
	}
	
	private void initTopBar(){
		
		backImage = ((ImageView) findViewById(R.id.backImage));
		backImage.setClickable(true);
		// The back arrow behaves like the system back key.
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		levelTextView = (TextView)findViewById(R.id.levelTextView);
		
		updateLevelTextView();
		
		// Both the coin count and the coin icon open the coin shop.
		View.OnClickListener coinOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				//Show buy coins dialog
				showDialog(COINS_DIALOG);
			}
		};
		
		coinsTextView = (TextView)findViewById(R.id.coinsTextView);
		coinsTextView.setOnClickListener(coinOnClickListener);
		
		coinImage = ((ImageView) findViewById(R.id.coinImage));
		coinImage.setClickable(true);
		coinImage.setOnClickListener(coinOnClickListener);
		
		updateCoinsTextView();
	}
	
	private void updateLevelTextView(){
		levelTextView.setText(getResources().getText(R.string.level)  +" " + level
				);
	}
	
	private void updateCoinsTextView(){
		// The text is the count followed by a space, drawn before the coin icon.
		coinsTextView.setText(coins + " ");
		
		coinsTextView.invalidate();
	}
	
	/**
	 * Sizes the top bar, pool, answer row and picture from the screen. A 720x1280 screen at 320
	 * dpi is 2.25 by 4 inches, about 4.59 inches diagonal.
	 */
	private void initGUI(){
		
		Log.w(MainActivity.LOGTAG, "GameActivity.tweakSizes()");
		
		Typeface customTypeface = MainActivity.getCustomTypeface(getApplicationContext());
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		
		//screen size in pixels... 
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		
		float xdpi = displayMetrics.xdpi; 
		float ydpi = displayMetrics.ydpi;
		
		float widthInches = (widthPixels / xdpi);
		float heightInches = (heightPixels / ydpi);
		
		//screen diagonal in inches
		float size = FloatMath.sqrt(widthInches*widthInches+heightInches*heightInches);
		
		Bitmap backBtnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.back_btn_pressed);
		
		Bitmap backBtnBitmap2 =  BitmapFactory.decodeResource(getResources(),
				R.drawable.back_btn);
		
		// Back button height is 8% of screen height (1280 gives 102 px), and its width is height
		// divided by ImageRatio.BACK.
		int backDrawableHeightInt = (int) (heightPixels*0.08);
		int backDrawableWidthInt = (int) (backDrawableHeightInt / ImageRatio.BACK);
		
		backBtnBitmap = Bitmap.createScaledBitmap(backBtnBitmap, 
				backDrawableWidthInt,
				backDrawableHeightInt, 
				true);
		
		backBtnBitmap2 = Bitmap.createScaledBitmap(backBtnBitmap2, 
				backDrawableWidthInt,
				backDrawableHeightInt, 
				true);
		

		// A StateListDrawable uses the first matching state, so the pressed bitmap must be added
		// before the not-pressed one.
		StateListDrawable backImageStates = new StateListDrawable();
		
		backImageStates.addState(new int[] {  
		   android.R.attr.state_pressed,  
		 }, new BitmapDrawable(getResources(), backBtnBitmap));
		
		backImageStates.addState(new int[] {  
		   -android.R.attr.state_pressed,  
		   
		 }, new BitmapDrawable(getResources(), backBtnBitmap2));
		
		backImage.setImageDrawable(backImageStates);

		coinBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.coin);
	
		//keep image ration: height * ratio 
		
		int coinDrawableHeightInt = (int) (backDrawableHeightInt*1.2);
		int coinDrawableWidthInt = (int) (coinDrawableHeightInt/ImageRatio.COIN);
		
		coinBitmap = Bitmap.createScaledBitmap(coinBitmap, 
				coinDrawableWidthInt,
				coinDrawableHeightInt, 
				true);
				
		coinImage.setImageDrawable(new BitmapDrawable(coinBitmap));
			
		coinImage.invalidate();
		
		// Cast assumes the back image sits in a LinearLayout.
		int topMargin = ((LinearLayout.LayoutParams) (backImage.getLayoutParams())).topMargin;
		
		// The width left after both icons and four margins is split into twelfths; all operands
		// are ints, so the division truncates before the float is stored.
		float topBarTextSize = (widthPixels - backDrawableWidthInt - coinDrawableWidthInt - topMargin*4)/12;
		
		levelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				topBarTextSize);
		
		levelTextView.setTypeface(customTypeface);
		
		coinsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				topBarTextSize);
		
		coinsTextView.setTypeface(customTypeface);

		// With the 4.59-inch, 320 dpi example, this gives round(4.59 / 2) = 2, and the picture gap
		// below is round(13.77 / 2) = 7.
		int gap = Math.round( toDp(size, xdpi));
		
		charsRow = new CharsRow(gap, widthPixels, (AbsoluteLayout)findViewById(R.id.charsRowView), 
				this, new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(HINT_DIALOG);
			}
		});
		
		answerRow = new AnswerRow((AbsoluteLayout)findViewById(R.id.answerRowView),
				this, charsRow);
		gap = Math.round( toDp(3.0F*size, xdpi));
		
		gameImage = (GameImage)findViewById(R.id.gameImage);
		gameImage.init(this, gap);

	}
	
	public static float toDp(float px, float dpi){
		
		// Divides by dpi/160, so at 320 dpi a value is halved.
		return px / (dpi/160);

	}
	
	public int getLevel(){
		return level;
	}
	
	/**
	 * Pads the number to three digits: level 7 loads images/007.jpg, 42 loads 042.jpg and 123
	 * loads 123.jpg. A failed open is printed and leaves the stream null.
	 */
	private Bitmap loadImage(int level){

		InputStream inputStream = null;
		
        AssetManager assetManager = getAssets();
        String name = "images/";
        
        if (level < 100){
        	name += "0";
        }
        if (level < 10){
        	name += "0";
        }
        
        name += level + ".jpg";
        
        try {
			inputStream = assetManager.open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	      
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        
        try {
        	if (inputStream != null) inputStream.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        return bitmap;
        
	}

	/**
	 * The previous player is stopped and released first. MediaPlayer.create returns null when it
	 * fails, and then no sound plays.
	 */
	public void playSong(int resourceId){
		
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		
		mediaPlayer = MediaPlayer.create(this,  resourceId);
		
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(this);
			
			mediaPlayer.start();
        }
		
	}
	
    /**
     * Nothing happens on completion; the player stays until the next playSong or onDestroy
     * releases it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
