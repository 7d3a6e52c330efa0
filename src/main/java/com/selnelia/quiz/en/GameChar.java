/*
 * One letter tile, holding its char, an empty flag and a revealed flag. The Button is created on
 * the first getButton call and reused afterwards. Because of that, tags and listeners set on it
 * survive when the tile moves between rows. getButton restyles the same Button on every call with
 * the given background, pixel text size and typeface.
 */
package com.selnelia.quiz.en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

public class GameChar {
	private char value;
	private boolean empty = false;
	private boolean revealed = false;
	private Button button = null;
	//called when a character created
	public GameChar(char value){
		this.value = value;
	}
	/**
	 * Empty tiles carry a space as their value.
	 */
	public GameChar(boolean empty){
		this(' ');
		this.empty = empty;
	}
	public Button getButton(Context context, Bitmap bg, int textSize, Typeface typeface){
		if(button==null){
			button = new Button(context);
		}
		button.setText(""+value);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		button.setPadding(0, 0, 0, 0);
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(new BitmapDrawable(bg));
		button.setTypeface(typeface);
		return button;
	}
	public Button getButton(){
		return button;
	}
	public char getValue(){
		return value;
	}
	public void setValue(char value){
		this.value = value;
	}
	public boolean isEmpty(){
		return empty;
	}
	public void setEmpty(boolean empty){
		this.empty = empty;
	}
	public boolean isRevealed(){
		return revealed;
	}
	/**
	 * Revealed tiles cannot be tapped back out of the answer row.
	 */
	public void setRevealed(boolean revealed){
		this.revealed = revealed;
	}
}
