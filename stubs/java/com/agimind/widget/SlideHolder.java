// Stand-in for the SlideHolder sliding-menu widget: it is not the real library, only a small
// working replacement. The first child is the menu and the second the content. Closed, the
// menu is INVISIBLE and the content sits in place; open, the menu is VISIBLE and the content
// is moved aside (translationX) by the menu's width. Nothing is animated.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

	private boolean allowInterceptTouch = true;
	private boolean alwaysOpened;
	private boolean opened;

	public SlideHolder(Context context) {
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Whether a touch on the content may close an open menu. */
	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	public void toggleImmediately() {
		if (opened) {
			closeImmediately();
		} else {
			setOpened(true);
		}
	}

	/** Closes the menu, unless it is always opened. */
	public void closeImmediately() {
		if (!alwaysOpened) {
			setOpened(false);
		}
	}

	/** true opens the menu and keeps it open; false lets it close again. */
	public void setAlwaysOpened(boolean always) {
		alwaysOpened = always;
		if (always) {
			setOpened(true);
		}
	}

	private void setOpened(boolean open) {
		opened = open;
		applyState();
	}

	private void applyState() {
		View menu = getChildAt(0);
		View content = getChildAt(1);
		if (menu == null || content == null) {
			return;
		}
		menu.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
		content.setTranslationX(opened ? menuWidth(menu) : 0);
	}

	private static int menuWidth(View menu) {
		int width = menu.getWidth();
		ViewGroup.LayoutParams params = menu.getLayoutParams();
		if (width == 0 && params != null && params.width > 0) {
			width = params.width;
		}
		return width;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		applyState();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The menu's width is known only now (and changes on tablets), so place the content again.
		applyState();
	}

	private boolean closesOnTouch(MotionEvent event) {
		View content = getChildAt(1);
		return allowInterceptTouch && opened && !alwaysOpened && content != null
				&& event.getX() >= content.getLeft() + content.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && closesOnTouch(event)) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && closesOnTouch(event)) {
			closeImmediately();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
