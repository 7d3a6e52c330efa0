/*
 * Shows the player's answer as a row of letter slots in an AbsoluteLayout, taking its gap, tile
 * sizes and background bitmap from a CharsRow. The constructor registers itself with that
 * CharsRow, so letters tapped there arrive through setChar. setSize must be called before anything
 * else because it allocates the slots. When the last empty slot is filled, checkWord asks the
 * activity to verify the word, and a failing word is redrawn on red tiles. Tapping a placed letter
 * hands it back to the activity and redraws it in the CharsRow.
 */
package com.selnelia.quiz.en;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

public class AnswerRow {
	private GameActivity activity;
	private AbsoluteLayout layout;
	private CharsRow charsRow;
	private Typeface typeface; 
	/**
	 * One slot per answer letter; it is null until setSize runs, and after that every slot holds a
	 * GameChar, with empty slots holding empty ones.
	 */
	private GameChar[] chars;
	private View.OnClickListener charsClickListener;
	private int charW;
	private int charH;
	private int gap;
	private Bitmap charBg;
	private Bitmap emptyCharBg;
	/**
	 * The unscaled source is kept so emptyCharBg can be rescaled for each new size without
	 * decoding the resource again.
	 */
	private Bitmap originalEmptyCharBg;
	private Bitmap charBgRed = null;
	/**
	 * True while a complete answer has failed verification; drawCharAt paints every filled slot
	 * red while it is set.
	 */
	private boolean wrongWord = false;
	
	public AnswerRow(AbsoluteLayout layout, GameActivity activity, CharsRow charsRow){
		this.layout = layout;
		this.activity = activity;
		this.charsRow = charsRow;
		gap = charsRow.getGap();
		
		typeface = MainActivity.getCustomTypeface(activity);
		
		charsClickListener = createCharsOnClickListener();
		
		originalEmptyCharBg = BitmapFactory.decodeResource(
				activity.getResources(),
				R.drawable.empty_char_bg);
		emptyCharBg = Bitmap.createScaledBitmap(originalEmptyCharBg, charsRow.getCharW(), charsRow.getCharH(), true);
		charsRow.setAnswerRow(this);
	}
	/**
	 * Example: with size 8, a row width of 700 and a gap of 10, charW = 690/8-10 = 76 and charH =
	 * (int)(76*1.111…) = 84. Sizes of 7 or less reuse the CharsRow tile size.
	 */
	public void setSize(int size){
		
		chars = new GameChar[size];
		//longer answers get smaller chars so that they fit into the row
		if(size>7){
			charW = (charsRow.getWidth()-gap)/size-gap;
			charH = (int) (charW*ImageRatio.CHAR);
			// The empty background is rescaled for the smaller size.
			emptyCharBg = Bitmap.createScaledBitmap(originalEmptyCharBg, charW, charH, true);
			charBg = Bitmap.createScaledBitmap(charsRow.getCharBg(), charW, charH, true);
		}
		else {
			charH = charsRow.getCharH();
			charW = charsRow.getCharW();
			emptyCharBg = Bitmap.createScaledBitmap(originalEmptyCharBg, charW, charH, true);
			charBg = charsRow.getCharBg();
		}
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// The layout is made exactly one tile tall.
		layoutParams.height = charH;
		for (int i = 0; i<size; i++){
			chars[i] = createEmptyChar();
		}

		redrawChars();
	}
	private void drawCharAt(int i, boolean animate){

		GameChar gameChar = chars[i];
		Bitmap bitmap = charBg;
		if(gameChar.isEmpty()) bitmap = emptyCharBg;
		else if (wrongWord){
			// The cached red bitmap is decoded again after setSize has changed the tile width.
			if(charBgRed==null||charBgRed.getWidth()!=charW){
				charBgRed = BitmapFactory.decodeResource(
						activity.getResources(),
						R.drawable.char_bg_red);
				charBgRed = Bitmap.createScaledBitmap(charBgRed, charW, charH, true);
			}
			bitmap = charBgRed;
		}
		
		Button button = chars[i].getButton(activity, bitmap, (int)(charH*0.5), typeface);

		// The slot index lets the click listener find out which slot was tapped.
		button.setTag(R.id.answer_row_id, i);
		button.setOnClickListener(charsClickListener);

		// This centres the row. With 8 tiles of 76 and a gap of 10 in a width of 700, the margin
		// is (700-(608+70))/2 = 11, so slot 1 starts at 11+86 = 97.
		int margin =  (charsRow.getWidth()-(chars.length*charW+(chars.length-1)*gap))/2;
		int left = margin + (i % chars.length) * (gap + charW);
		int top = 0;
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(charW, charH, left, top);
		layout.addView(button, params);

	}
	/**
	 * Fills the first empty slot. A second empty slot makes it return at once, so checkWord runs
	 * only when the slot just filled was the last empty one. It returns false when no slot is
	 * empty, and CharsRow then puts the letter back.
	 */
	public boolean setChar(GameChar c){
		boolean res = false;
		for (int i = 0; i < chars.length; i++) {
			if(chars[i].isEmpty()){
				if(res) return res;
				chars[i] = c;
				drawCharAt(i, true);
				res = true;
			}
			if(res){
				if(i==chars.length-1){
					checkWord();
				}
			}
		}
		return res;
	}
	/**
	 * Overwrites slot i whatever it holds, always reports success, and then checks the word.
	 */
	public boolean setCharAt(GameChar c, int i){
		chars[i] = c;
		drawCharAt(i, true);
		checkWord();
		return true;
	}
	public void checkWord(){
		String word = "";
		for (int i = 0; i < chars.length; i++) {
			//an incomplete answer is never marked as wrong
			if(chars[i].isEmpty()){
				wrongWord = false;
				return;
			}
			word += chars[i].getValue();
		}
		if(!activity.verifyWord(word)){
			wrongWord = true;
			redrawChars();
		}
		else wrongWord = false;
	}
	public void redrawChars(){
		layout.removeAllViews();
		for (int i = 0; i < chars.length; i++) {
			drawCharAt(i, false);
		}
	}
	private View.OnClickListener createCharsOnClickListener(){
		return new View.OnClickListener() {
			//returns the tapped char to the chars row and empties its slot
			@Override
			public void onClick(View view) {
				int i = (Integer) view.getTag(R.id.answer_row_id);
				if(!chars[i].isEmpty()&&!chars[i].isRevealed()){
					
					// The tapped button is the one the CharsRow created, because GameChar reuses
					// its Button. Its chars_row_id tag therefore still gives the letter's original
					// position.
					activity.setCharAt((Integer)view.getTag(R.id.chars_row_id), chars[i].getValue());
					charsRow.drawCharAt((Integer)view.getTag(R.id.chars_row_id));
					chars[i] = createEmptyChar();
					// After a wrong word every tile is red, so all slots are redrawn. Otherwise
					// only the tapped slot is swapped for an empty tile.
					if(wrongWord){
						wrongWord = false;
						redrawChars();
					} 
					else {
						layout.removeView(view);
						drawCharAt(i, false);
					}

				}
			}
		};
	}
	
	public GameChar createEmptyChar(){
		return new GameChar(true);
	}
	public boolean isWrongWord(){
		return wrongWord;
	}
	public boolean isRevealedAt(int i){
		if (chars[i]!=null&&chars[i].isRevealed()) return true;
		else return false;
	}
	public GameChar[] getChars(){
		return chars;
	}
}
