// Stand-in for the SlidingMenu library, used because no registry serves it. A plain side menu:
// a hidden FrameLayout laid over the activity's content that holds the inflated menu layout.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        // Touches outside the menu do not reach the content below; they close the menu.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    /** Side of the menu; this stand-in always uses the left. */
    public void setMode(int mode) {
    }

    /** How the menu is opened by touch; this stand-in opens only through showMenu. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** Shadow width; this stand-in draws no shadow. */
    public void setShadowWidthRes(int resId) {
    }

    /** Shadow drawable; this stand-in draws no shadow. */
    public void setShadowDrawable(int resId) {
    }

    /** The width of content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
    }

    /** Fade while sliding; this stand-in does not animate. */
    public void setFadeDegree(float degree) {
    }

    /** Attaches the (hidden) menu over the activity's content. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup parent = (ViewGroup) decor.findViewById(android.R.id.content);
        if (parent == null) {
            parent = decor;
        }
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into this view. */
    public void setMenu(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    public void showMenu(boolean animate) {
        setVisibility(VISIBLE);
        bringToFront();
    }

    /** Hides the menu. */
    public void showContent() {
        setVisibility(GONE);
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }
}
