/*
 * RelativeLayout that pads itself so its content area is a centred square of its smaller measured
 * side. init looks up child views by id, so it must run after those children exist.
 */
package com.selnelia.quiz.en;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GameImage extends RelativeLayout {

	private LinearLayout imageViewContainer; 
	private ImageView imageView;
	private GameActivity activity;
	/**
	 * Default used until init supplies the real gap.
	 */
	private int gap = 12;
	private int vMargin = 0;
	private int hMargin = 0;
	
	public GameImage(Context context) {
		super(context);

	}

	public GameImage(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void init(GameActivity activity, int gap){
		this.activity = activity;
		this.gap = gap;
		imageViewContainer = (LinearLayout) this.findViewById(R.id.imageViewContainer);
		imageView = (ImageView) this.findViewById(R.id.imageView);
		imageViewContainer.setPadding(gap, gap, gap, gap);
	}
	
	public void setBitmap(Bitmap bitmap){
		imageView.setImageBitmap(bitmap);
	}
	@Override
	protected void  onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int square = Math.min(width, height);

        // Example: a width of 600 and a height of 800 give a square of 600, a vertical margin of
        // 100 and no horizontal margin, so the padding is 0,100,0,100.
        int vM = (height - square)/2;
        int hM = (width-square)/2;
       
        //margins only grow; a smaller measurement keeps the previous ones
        if(vM<vMargin||hM<hMargin){
        	vM = vMargin;
        	hM = hMargin;
        } else {
        	vMargin = vM;
        	hMargin = hM;
        }
        setPadding(hM, vM, hM, vM);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		requestLayout();
	}

}
