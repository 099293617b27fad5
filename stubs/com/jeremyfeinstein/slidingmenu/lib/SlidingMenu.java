/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a
 * layout whose first child is the menu and whose last child is the content. The menu starts
 * hidden; toggle shows it and slides the content aside, or hides it and brings the content back.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(INVISIBLE);
        }
    }

    /**
     * Opens the menu when it is closed, closes it when it is open. The content moves aside by the
     * menu's width, at most four fifths of this layout's width.
     */
    public void toggle() {
        // Jumps at once with no slide animation, unlike SlidingMenu, whose toggle() animates.
        if (getChildCount() == 0) {
            return;
        }
        menuShowing = !menuShowing;
        View menu = getChildAt(0);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            content.setTranslationX(menuShowing ? Math.min(menu.getWidth(), getWidth() * 4 / 5) : 0);
        }
    }
}
