/*
 * Shows or hides the host activity's banner panel as this scroll view's height changes. Each
 * constructor casts its context to MainScreenActivity, which supplies the banner. If
 * Details.status is set, the banner is hidden at once; otherwise it is toggled after a one-second
 * delay.
 */
package com.fenbetix.utill;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.fenbetix.tempnumber.Details;
import com.fenbetix.tempnumber.MainScreenActivity;

public class ResizeScrollView  extends ScrollView
{
	/**
	 * Each constructor's cast throws ClassCastException if the view is created with any other
	 * context.
	 */
	MainScreenActivity _ctx ;
	public ResizeScrollView(Context context) {
		super(context);
		_ctx = (MainScreenActivity)context;
	}
	
	public ResizeScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    _ctx = (MainScreenActivity)context;
	}
	
	public ResizeScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    _ctx = (MainScreenActivity)context;
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
		final View bannerPanel = _ctx.getBanner();
		if (!Details.status) {
		int newStatus = -1;
		String message = "";
		
		 // yOld is 0 on the first layout pass, so the initial sizing never toggles the banner.
		 if (yOld != 0) {
			if (bannerPanel != null) {
				// hide the banner when the view shrinks (e.g. keyboard shown), show it again when it grows
				if (yNew < 180 && bannerPanel.getVisibility() == View.VISIBLE) {
					newStatus = View.GONE;
					message = "=> Gone";
				}
				if (yNew > 250 &&  bannerPanel.getVisibility() == View.GONE) {
					newStatus = View.VISIBLE;
					message = "=> Visible";
				}
			}
		 
			Log.e("tempnumber_Scroll_resize", "old y= "+yOld + " new y= "+yNew +" "+ message);
		 }
		 
		// -1 means no change; a new height between 180 and 250 leaves the banner as it is.
		if (newStatus != -1) {
		final int finalNewStatus = newStatus;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				 bannerPanel.setVisibility(finalNewStatus);
			}
		}, 1000);
		}
		}else if (bannerPanel != null) {
			bannerPanel.setVisibility(View.GONE);
		}
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}
}
