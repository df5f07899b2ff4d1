// Stand-in for the sliding menu library's SlidingFragmentActivity: the menu layout is laid over the content, hidden until toggle().
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public void setBehindContentView(int layoutResID) {
		View behind = getLayoutInflater().inflate(layoutResID, null);
		behind.setVisibility(View.GONE);
		((ViewGroup) findViewById(android.R.id.content)).addView(behind);
		slidingMenu = new SlidingMenu(behind);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
