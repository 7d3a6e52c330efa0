/*
 * Dialog with the game theme whose content is rebuilt on every init: a title, then the caller's
 * views, and a close button sized from gap. Example: a gap of 40 gives 20 px padding and margins,
 * a 40 px title and a 60×60 close button. setEnabledAt reads content, which init assigns, so init
 * must run first.
 */
package com.selnelia.quiz.en;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class GameDialog extends Dialog {

	private LinearLayout content;
	public GameDialog(Context context) {
		super(context, R.style.GameDialogTheme);
		setContentView(R.layout.dialog);
	}
	public void init(String title, View[] views, int gap, View.OnClickListener closeClickListener){
		ScrollView scrollView = (ScrollView) findViewById(R.id.dialogContainer);
		RelativeLayout.LayoutParams layoutParams = 
				(RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		layoutParams.setMargins(gap, gap, gap, gap);
		scrollView.setPadding((int) (gap*0.5F), 
				(int) (gap*0.5F), 
				(int) (gap*0.5F), 
				(int) (gap*0.5F));
		
		content = (LinearLayout) findViewById(R.id.dialogContent);
		// Clearing first lets the same dialog be initialised again without stacking old views.
		content.removeAllViews();
		
		TextView titleTextView = new TextView(getContext());
		titleTextView.setText(title);
		titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		titleTextView.setTypeface(MainActivity.getCustomTypeface(getContext()));
		titleTextView.setTextColor(getContext().getResources().getColor(R.color.dialogTextColor));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,gap);
		RelativeLayout.LayoutParams titleParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		content.addView(titleTextView, titleParams);
		
		//add all action views to dialog
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for(int i=0; i<views.length; i++){
			// Null entries are skipped, which shifts the child indices used by setEnabledAt.
			if(views[i]!=null) content.addView(views[i], params);
		}
				
		Button closeButton = (Button) findViewById(R.id.dialogCloseButton);
        params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.setMargins((int) (gap*0.5F),
        		(int) (gap*0.5F), 
        		(int) (gap*0.5F), 
        		(int) (gap*0.5F));
        params.height = (int) (gap*1.5F);
        params.width = (int) (gap*1.5F);
        closeButton.setOnClickListener(closeClickListener);
	}
	
	/**
	 * Index 0 is the title, so the first non-null action view is child 1. GONE hides the view and
	 * frees its space.
	 */
	public void setEnabledAt(int i, boolean enabled){
		View view = content.getChildAt(i);
		
		if(enabled){
			view.setVisibility(View.VISIBLE);
		}			
		else {
			view.setVisibility(View.GONE);
		}
		
	}
}
