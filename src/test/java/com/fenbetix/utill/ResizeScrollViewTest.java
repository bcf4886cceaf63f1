/*
 * Feeds size changes straight into ResizeScrollView.onSizeChanged on the main screen's form. It
 * reads the banner panel after any posted work has run.
 */
package com.fenbetix.utill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenbetix.tempnumber.Details;
import com.fenbetix.tempnumber.MainScreenActivity;
import com.fenbetix.tempnumber.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizeScrollViewTest {

	/**
	 * The last height passed in, used as the old height of the next change.
	 */
	int height = 400;

	View resize(ResizeScrollView scroll, int newHeight) {
		scroll.onSizeChanged(480, newHeight, 480, height);
		height = newHeight;
		// Idles the main looper for a second, so any work the view posts runs before the banner is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return ((MainScreenActivity) scroll.getContext()).getBanner();
	}

	/** The form, created but not shown, so that no layout pass of the host's window resizes it. */
	ResizeScrollView form(boolean pro) {
		Details.status = pro;
		return (ResizeScrollView) Robolectric.buildActivity(MainScreenActivity.class).create().get()
				.findViewById(R.id.sc);
	}

	@Test
	public void theBannerHidesWhenTheFormShrinksAndComesBackWhenItGrows() {
		ResizeScrollView scroll = form(false);
		assertEquals(View.VISIBLE, resize(scroll, 400).getVisibility());
		assertEquals(View.GONE, resize(scroll, 150).getVisibility());
		// Growing from 150 to 200 keeps the banner hidden, while the larger step to 300 brings it
		// back.
		assertEquals(View.GONE, resize(scroll, 200).getVisibility());
		assertEquals(View.VISIBLE, resize(scroll, 300).getVisibility());
		assertEquals(View.GONE, resize(scroll, 170).getVisibility());
	}

	@Test
	public void inProModeTheBannerIsGone() {
		ResizeScrollView scroll = form(true);
		((MainScreenActivity) scroll.getContext()).getBanner().setVisibility(View.VISIBLE);
		// In pro mode, even a change to the same height hides a banner that was forced visible.
		assertEquals(View.GONE, resize(scroll, 400).getVisibility());
	}
}
