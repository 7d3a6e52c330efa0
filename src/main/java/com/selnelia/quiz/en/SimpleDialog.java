/*
 * Builds a themed dialog from the simple_dialog layout. init then fills its container with the
 * given views, derives margin and padding from one gap value, and attaches the close handler.
 */
package com.selnelia.quiz.en;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SimpleDialog  extends Dialog
{
	private LinearLayout content;
	
	
	public SimpleDialog(Context context) 
	{
		super(context,R.style.GameDialogTheme);
		setContentView(R.layout.simple_dialog);
	}

	
	public void init( View [] views, int gap, View.OnClickListener closeClickListener )
	{		
		// get container
		content = (LinearLayout)findViewById(R.id.dialogContainer);
				
		// prepare the container
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)content.getLayoutParams();
		params.setMargins(gap, gap, gap, gap);
		content.setPadding((int)(gap*0.5f), (int)(gap*0.5f), (int)(gap*0.5f), (int)(gap*0.5f));
		// Clearing first lets init be called again without stacking the earlier views. Null
		// entries are skipped below, and the padding is half the margin, so a gap of 72 gives 36.
		content.removeAllViews();
		
		// add views
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		for(int i = 0; i< views.length; ++i)
		{
			if( views[i] == null )
				continue;
			content.addView(views[i], lp );
		}
		
		findViewById(R.id.dialogCloseButton).setOnClickListener(closeClickListener);
	}
}
