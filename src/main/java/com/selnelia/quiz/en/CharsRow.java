/*
 * Shows the pool of up to twelve letters in two lines of six, with a bomb image at the right,
 * inside an AbsoluteLayout. Each position's letter comes from activity.getCharAt, and a null
 * leaves that position blank. setSizes computes the tile and row sizes that AnswerRow reads
 * through the getters, and it runs in the constructor, before an AnswerRow can exist. Tapping a
 * letter clears it in the activity and passes it to the AnswerRow. This needs setAnswerRow to have
 * been called first, and the AnswerRow later calls drawCharAt to restore the letter.
 */
package com.selnelia.quiz.en;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

public class CharsRow {
	private GameActivity activity;
	private AbsoluteLayout layout;
	private GameChar[] chars; 
	private AnswerRow answerRow;
	private Typeface typeface;
	private int width = 0;
	private int height;
	private int charW;
	private int charH;
	private int gap;
	private Bitmap originalCharBg = null;
	private Bitmap charBg;
	private ImageView bomb;
	private View.OnClickListener charsClickListener;
	private View.OnClickListener bombsClickListener; 
	
	public CharsRow(int gap, int width, AbsoluteLayout layout, GameActivity activity, View.OnClickListener bombsClickListener){
		this.layout = layout;
		this.activity = activity;
		this.bombsClickListener = bombsClickListener;
		
		chars = new GameChar[12];	//number of characters
		charsClickListener = createCharsOnClickListener();
		
		typeface = MainActivity.getCustomTypeface(activity);
		
		setSizes(gap, width);
	}
	/**
	 * Example: with a width of 700 and a gap of 10, charW = 100-10 = 90 and charH =
	 * (int)(90*1.111…) = 100. The row height is the bomb height, so it fits both lines.
	 */
	public void setSizes(int gap, int width){
		this.gap = gap;
		charW = width/7-gap; //7 columns: six chars and the bomb
		charH = (int) (charW*ImageRatio.CHAR);
		height = (int) (charW*ImageRatio.BOMB);
		// This clears every letter tile and only the bomb is drawn again, so drawChars must follow
		// to show the letters.
		layout.removeAllViews();
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = height;
		// The tile background is rescaled only on the first call or when the width has changed.
		if(charBg==null||width!=this.width){
			if(originalCharBg==null) originalCharBg = BitmapFactory.decodeResource(
					activity.getResources(),
					R.drawable.char_bg);
			
			charBg = Bitmap.createScaledBitmap(originalCharBg, charW, charH, true);
		}
		this.width = width;
		drawBomb();
	}
	public void drawChars(){
		layout.removeAllViews();
		for (int i = 0; i < chars.length; i++) {
			drawCharAt(i);
		}
		drawBomb();
	}
	public void drawCharAt(int i){
		Character character = activity.getCharAt(i);
		if(character!=null){
			chars[i] = new GameChar(character.charValue());
			Button button = 
				chars[i].getButton(activity, charBg, (int)(charH*0.5), typeface);
			
			button.setTag(R.id.chars_row_id, i);
			button.setOnClickListener(charsClickListener);
			// Example: with charW 90 and gap 10, position 7 sits at left 1*100+10 = 110, on the
			// bottom line.
			int left = (i%6)*(gap+charW)+gap;
			//chars 6..11 go to the bottom line
			int top = i>5?height-charH:0;
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(charW, charH, left, top);
			layout.addView(button, params);
		}
	}
	private void drawBomb(){
		// Both images are decoded and scaled again on each call, at the full row height.
		Bitmap bmpOffBomb = 
			BitmapFactory.decodeResource(activity.getResources(),R.drawable.bomb);
		Bitmap bmpOnBomb = 
			BitmapFactory.decodeResource(activity.getResources(),R.drawable.bomb_pressed);
		
		bmpOffBomb = 
			Bitmap.createScaledBitmap(bmpOffBomb, charW, (int)(charW* ImageRatio.BOMB), true);
		bmpOnBomb = 
			Bitmap.createScaledBitmap(bmpOnBomb, charW, (int)(charW* ImageRatio.BOMB), true);
		
		// The pressed state shows the pressed bitmap and every other state shows the normal one.
		StateListDrawable bombImageStates = new StateListDrawable();
		bombImageStates.addState(new int[]{android.R.attr.state_pressed},
			    new BitmapDrawable(activity.getResources(), bmpOnBomb));

		bombImageStates.addState(new int[]{-android.R.attr.state_pressed},
			    new BitmapDrawable(activity.getResources(), bmpOffBomb));
		
		bomb = new ImageView(activity);
		bomb.setClickable(true);
		bomb.setImageDrawable(bombImageStates);
		bomb.setOnClickListener(bombsClickListener);
		//bomb at the right, spanning both lines from the top
		AbsoluteLayout.LayoutParams params = 
			new AbsoluteLayout.LayoutParams(charW,(int)(charW* ImageRatio.BOMB), width-gap-charW, 0); 
		layout.addView(bomb,params);		
	}	
	/**Defines onClickListener for char bar characters.*/
	private View.OnClickListener createCharsOnClickListener(){
		return new View.OnClickListener() {
			public void onClick(View view) {
				// The letter is cleared in the activity before moving; if the answer row is full
				// the view and the letter are put back.
				int i = (Integer) view.getTag(R.id.chars_row_id);
				activity.setCharAt(i, null);
				// The view must leave this layout before AnswerRow adds the same Button to its own
				// layout, since a view can have only one parent.
				layout.removeView(view);
				// setChar returns false when every answer slot is already taken.
				if(!answerRow.setChar(chars[i])){
					activity.setCharAt(i, chars[i].getValue());
					layout.addView(view);
				}
			}
		};
	}
	
	public void setAnswerRow(AnswerRow answerRow){
		this.answerRow = answerRow;
	}
	
	public int getGap(){
		return gap;
	}
	public int getHeight(){
		return height;
	}
	public int getWidth(){
		return width;
	}
	public int getCharH(){
		return charH;
	}
	public int getCharW(){
		return charW;
	}
	public Bitmap getCharBg(){
		return charBg;
	}
}
