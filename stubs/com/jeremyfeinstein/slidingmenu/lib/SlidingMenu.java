// Stand-in for the sliding menu library's SlidingMenu: shows or hides the menu view and keeps its settings.
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public class SlidingMenu {

	public static final int TOUCHMODE_NONE = 2;

	private final View behind;
	private int shadowWidthRes;
	private int shadowDrawable;
	private int behindOffsetRes;
	private float fadeDegree;
	private int touchModeAbove;

	public SlidingMenu(View behind) {
		this.behind = behind;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		// Flips the menu view's visibility at once, whereas the library slides the content aside.
		behind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		// These settings are only stored here and change nothing on screen.
		shadowWidthRes = resId;
	}

	public int getShadowWidthRes() {
		return shadowWidthRes;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public int getShadowDrawable() {
		return shadowDrawable;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffsetRes = resId;
	}

	public int getBehindOffsetRes() {
		return behindOffsetRes;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public float getFadeDegree() {
		return fadeDegree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}
}
