/*
 * Shows the game's start menu and sends the player into GameActivity. onCreate sets up four
 * buttons. Resume opens the game directly. New game first resets the level, tip, coin and
 * part-visibility entries in the default shared preferences that GameActivity also uses, then
 * opens the game. How-to-play opens a managed dialog, and more games passes a string resource to
 * the mTools helper. onResume shows the resume button only when a level entry exists. tweakSizes
 * sizes the images and buttons from the screen's pixel width and diagonal. A separate
 * activity-private preference file keeps a launch counter and a lock flag, read in onCreate and
 * written in onStop.
 */
package com.selnelia.quiz.en;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity 
{
	public static final String LOGTAG = "Pic guess game";
		
	public static final String DEVELOPER_NAME = "Rebus Quiz";
	
	
	private Button resumeGameButton;
	private Button newGameButton;
	private Button howToPlayButton;
	private Button moreGamesButton;

	
	/**
	 * LaunchCounter and isLocked are restored by LoadSettings in onCreate and written back by
	 * SaveSettings in onStop; these initial values match the defaults LoadSettings passes, so a
	 * first launch reads 0 and true.
	 */
	private long LaunchCounter = 0;
	private int nMaxLaunchCounter = 3;
	private boolean isLocked = true;
	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Saving in onStop stores the fields each time the activity leaves the screen, not only
		// when it is destroyed.
		SaveSettings();
	}

	private mTools mtools;
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );

		// The layout must be set before the findViewById calls below and before tweakSizes reads
		// the views' layout params.
		setContentView( R.layout.activity_main );
		
		mtools = new mTools(this);
		
		// load data
		LoadSettings();
		
		
		// resume game
		resumeGameButton = (Button)findViewById(R.id.resumeGameButton);
		resumeGameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MainActivity.this, GameActivity.class);
				
				startActivity(intent);
			}
		});
		
		// new game
		newGameButton = (Button)findViewById(R.id.newGameButton);
		newGameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
				SharedPreferences.Editor editor = prefs.edit();
				// Clears the 25 part-visibility keys, built by appending 0 through 24 to the
				// PARTS_VISIBLE_PREFERENCE prefix.
				for( int i = 0; i < 25; ++i )
				{
					editor.putBoolean(GameActivity.PARTS_VISIBLE_PREFERENCE+i, false );
				}
				editor.putInt(GameActivity.LEVEL_PREFERENCE, 1);
				editor.putBoolean(GameActivity.TIP_PREFERENCE, true);
				
				// set 100 coins
				boolean isPro = prefs.getBoolean( GameActivity.PURCHASE_PREFERENCE, false );
				// When the purchase flag is set, the coin balance is kept; otherwise it is reset
				// to START_COINS.
				if( !isPro)
					editor.putInt(GameActivity.COINS_PREFERENCE, GameActivity.START_COINS);
				
				// commit writes synchronously, so the GameActivity started just below reads the
				// reset values and not the old ones.
				editor.commit();			
				
				Intent intent = new Intent(MainActivity.this, GameActivity.class);
				
				startActivity(intent);
			}
		});
		
		// how-to-play
		howToPlayButton = (Button)findViewById(R.id.howToPlayButton);
		howToPlayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The framework calls onCreateDialog only the first time this id is shown and
				// reuses that dialog on later calls, including after dismissDialog.
				showDialog(HOWTOPLAY_DIALOG);
			}
		});
		
		// more games
		moreGamesButton = (Button)findViewById(R.id.moreGamesButton);
		moreGamesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String devName = getResources().getString(R.string.dev_name);
				mtools.openMoreApps(devName);
			}
		});
		
		// Runs after all four buttons have been found, because it restyles each of them.
		tweakSizes();
	}

	
	@Override
	protected void onResume() 
	{
		// hide/show the resume button		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );		
		// New game writes 1 here, so the button appears after it; on a fresh install the key is
		// absent and the default of -1 hides the button. The check runs in onResume so that
		// returning from GameActivity refreshes it.
		int inProgress = prefs.getInt(GameActivity.LEVEL_PREFERENCE, -1 );
		if(  inProgress == -1 )
			resumeGameButton.setVisibility( View.GONE );
		else
			resumeGameButton.setVisibility( View.VISIBLE );
		
		super.onResume();
	}


	public static final int HOWTOPLAY_DIALOG = 0;
	private GameDialog dialog;
	@Override
	protected Dialog onCreateDialog(int id) 
	{		
		// The dialog field is replaced each time the framework asks for a dialog.
		dialog = new GameDialog(this);
		dialog.setCancelable( true );
		dialog.setCanceledOnTouchOutside( true );
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width  = dm.widthPixels;
		
		switch(id)
		{		
		case HOWTOPLAY_DIALOG:
		{	
			TextView text = new TextView( dialog.getContext() );
			text.setText( getString( R.string.howToPlayText ) );
			text.setGravity( Gravity.CENTER);
			text.setTypeface( getCustomTypeface( getApplicationContext() ) );
			text.setTextColor( getResources().getColor( R.color.normalTextColor ) );
			// The text size is 4% of the screen width in pixels, so a 720 px screen gives 28 px
			// text; the gap passed to init below is 10%, or 72 px.
			text.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(width*0.04f) );
			
			// create title
			String title = getString( R.string.howToPlay );
			
 			// create content
			View []views = new View[1];
			views[0] = text;

			// set views
			dialog.init(title, views, (int) (width*0.1f), new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dismissDialog( HOWTOPLAY_DIALOG );						
				}
			});
	 		
		}
		break;	
		}
		
		dialog.show();
		
		return dialog;
	}

	

	
	private void tweakSizes()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width  = dm.widthPixels;
		int height = dm.heightPixels;
		
		// compute screen diagonal in inches
		float widthInInches = width / dm.xdpi;
		float heightInInches = height / dm.ydpi;
		// The diagonal comes from Pythagoras on physical inches, using separate x and y densities
		// because the two can differ.
		float size = FloatMath.sqrt(widthInInches * widthInInches + heightInInches * heightInInches);
		
		// resize title image
		int horizontalMargin = (int) (width/100*size);
		ImageView imageView = (ImageView)findViewById( R.id.titleImage );
		RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		// The width is divided by 100 in integer arithmetic before scaling by the diagonal: 720 px
		// at 4.5 in gives 720/100 = 7, times 4.5 = 31.5, truncated to 31. The margin is applied
		// left, top and right, and the bottom stays 0.
		imageViewLayoutParams.setMargins(horizontalMargin, horizontalMargin, horizontalMargin, 0); 
		// With the 31 px margin, controlWidth is 720 - 62 = 658, which is the space between the
		// two side margins.
		int controlWidth = width-2*horizontalMargin;		
		imageViewLayoutParams.width = controlWidth;
		// The ImageRatio values are multiplied by a width to get a height, so each acts as a
		// height-to-width ratio that keeps its image's proportions.
		int controlHeight = (int) (controlWidth*ImageRatio.TITLE);
		imageViewLayoutParams.height = controlHeight;		
		
		// resize main bottom image
		ImageView mainBottomImage = (ImageView)findViewById( R.id.mainBottomImage );
		RelativeLayout.LayoutParams mainBottomImageLayoutParams = (RelativeLayout.LayoutParams) mainBottomImage.getLayoutParams();
		mainBottomImageLayoutParams.width = width;
		mainBottomImageLayoutParams.height = (int) (width*ImageRatio.BOTTOM);	
		
		// tweak buttons
		Bitmap pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_pressed );		
		Bitmap unpressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button );
        // Buttons are 80% of controlWidth: 658 gives 526 px, and the text size below is 9% of
        // that, 47 px.
        int resizedWidth = (int) (controlWidth*0.80);
        int resizedHeight = (int) (resizedWidth*ImageRatio.BUTTON);
        // Both bitmaps are scaled once and then shared by all four buttons' drawables.
        pressedBitmap = Bitmap.createScaledBitmap(pressedBitmap, resizedWidth, resizedHeight, true);
        unpressedBitmap = Bitmap.createScaledBitmap(unpressedBitmap, resizedWidth, resizedHeight, true);  
                
        // set text size
        int textSize = (int) (resizedWidth*0.09);
        
        // get typeface
		Typeface typeface = getCustomTypeface(getBaseContext());
				        
		// resume game button
	    StateListDrawable states = new StateListDrawable();
	    // Each button gets its own StateListDrawable, because one drawable instance is attached to
	    // a single view at a time. The pressed entry is listed first since the first matching
	    // state set wins, and the negated attribute matches any state that is not pressed.
	    states.addState(new int[] {android.R.attr.state_pressed},
	        new BitmapDrawable(getResources(),  pressedBitmap) );
	    states.addState(new int[] {      -android.R.attr.state_pressed },
	        new BitmapDrawable(getResources(),  unpressedBitmap ));
	    resumeGameButton.setBackgroundDrawable(states);       
		resumeGameButton.setTypeface(typeface);
		resumeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );

		// new game button
	    StateListDrawable states2 = new StateListDrawable();
	    states2.addState(new int[] {android.R.attr.state_pressed},
	        new BitmapDrawable(getResources(),  pressedBitmap) );
	    states2.addState(new int[] {      -android.R.attr.state_pressed },
	        new BitmapDrawable(getResources(),  unpressedBitmap ));
	    newGameButton.setBackgroundDrawable(states2);       
	    newGameButton.setTypeface(typeface);
	    newGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );

	    // new how-to-play button
	    StateListDrawable states3 = new StateListDrawable();
	    states3.addState(new int[] {android.R.attr.state_pressed},
	        new BitmapDrawable(getResources(),  pressedBitmap) );
	    states3.addState(new int[] {      -android.R.attr.state_pressed },
	        new BitmapDrawable(getResources(),  unpressedBitmap ));
	    howToPlayButton.setBackgroundDrawable(states3);       
	    howToPlayButton.setTypeface(typeface);
	    howToPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );
	    
	    // new more games button
	    StateListDrawable states4 = new StateListDrawable();
	    states4.addState(new int[] {android.R.attr.state_pressed},
	        new BitmapDrawable(getResources(),  pressedBitmap) );
	    states4.addState(new int[] {      -android.R.attr.state_pressed },
	        new BitmapDrawable(getResources(),  unpressedBitmap ));
	    moreGamesButton.setBackgroundDrawable(states4);       
	    moreGamesButton.setTypeface(typeface);
	    moreGamesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );         
	        
	}
	
    public static Typeface getCustomTypeface(Context context) 
    {
    	// Creates a new Typeface from the asset file on every call.
    	return Typeface.createFromAsset( context.getAssets(), "fonts/obelix-pro-bold.ttf");
    }
    

    private void LoadSettings()
    {
    	// getPreferences opens a file private to this activity, separate from the default
    	// preferences that hold the game keys.
    	SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	// Use settings.edit() for writing
    	LaunchCounter = settings.getLong("LaunchCounter",  0 );
    	isLocked = settings.getBoolean("ItemsLock",  true );
    }
    
    private void SaveSettings()
    {
    	SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putLong("LaunchCounter", LaunchCounter );
    	editor.putBoolean("ItemsLock", isLocked );
    	editor.commit();
    }

    
}
