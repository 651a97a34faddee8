// Stand-in for the SlidingMenu library (not served by any registry here), written from its callers:
// the menu layout is inflated into a panel laid over the activity's content, so the activity's
// findViewById finds its views; the panel slides in from the left (width = screen less the behind
// offset, with a shadow strip beside it and the content dimmed by the fade degree), hides and toggles.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final LinearLayout behind;
	private final View shadow;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new LinearLayout(context);
		behind.setOrientation(LinearLayout.HORIZONTAL);
		shadow = new View(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
		// A tap on the dimmed content beside the menu closes it.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					showContent();
				return true;
			}
		});
	}

	/** The menu always comes from the left. */
	public void setMode(int mode) {
	}

	/** The menu opens from the menu button or the menu key; no swipe opens it. */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	public void setShadowWidthRes(int resId) {
		shadow.setLayoutParams(new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(resId), LayoutParams.MATCH_PARENT));
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		setBackgroundColor(Color.argb((int) (255 * fadeDegree), 0, 0, 0));
	}

	/**
	 * slideStyle is ignored: the panel covers the content rather than moving it aside as the
	 * library does.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int resId) {
		behind.removeAllViews();
		View menuView = LayoutInflater.from(getContext()).inflate(resId, behind, false);
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		menuView.setClickable(true);
		behind.addView(menuView, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		if (shadow.getLayoutParams() == null)
			shadow.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind.addView(shadow);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu() {
		// Shows at once; the library slides the menu in with an animation.
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void showContent() {
		setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
