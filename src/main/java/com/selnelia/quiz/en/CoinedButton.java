/*
 * Compound view that inflates its layout directly into itself and then fills in two optional texts
 * and an image. init must run after construction. A null text leaves that TextView as the layout
 * defines it, and both texts share the custom typeface and the pixel text size, while the image is
 * set on every call.
 */
package com.selnelia.quiz.en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CoinedButton extends LinearLayout {
	
	public CoinedButton(Context context){
		super(context);
		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.coined_button, this, true);
	}
	/**
	 * Colours are packed colour ints, and textSize is applied in pixels, not scaled units.
	 */
	public void init(String text1, int textColor1, String text2, int textColor2, Bitmap imageBitmap, int textSize){
		Typeface typeface = MainActivity.getCustomTypeface(getContext());
		if(text1!=null){
			TextView leftTextView = (TextView) this.findViewById(R.id.leftTextView);
			leftTextView.setTypeface(typeface);
			leftTextView.setText(text1);
			leftTextView.setTextColor(textColor1);
			leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		}
		if(text2!=null){
			TextView rightTextView = (TextView) this.findViewById(R.id.rightTextView);
			rightTextView.setTypeface(typeface);
			rightTextView.setText(text2);
			rightTextView.setTextColor(textColor2);
			rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		}
		ImageView imageView = (ImageView) this.findViewById(R.id.imageView1);
		imageView.setImageBitmap(imageBitmap);
	}
}
