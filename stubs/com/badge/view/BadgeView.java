// Stand-in for a BadgeView library, used because no registry serves it. A small TextView label
// placed over a corner of a target view.
package com.badge.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public enum Position {
        RIGHT_TOP(Gravity.TOP | Gravity.RIGHT);

        final int gravity;

        Position(int gravity) {
            this.gravity = gravity;
        }
    }

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int padH = dp(4);
        int padV = dp(1);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the target in its parent by a FrameLayout holding the target and this badge at the
     * given corner, marginDp in from the edges. Does nothing if the target has no parent.
     */
    public void attachTo(View target, int marginDp, Position position) {
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);

        int width = targetParams != null && targetParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = targetParams != null && targetParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(target, new FrameLayout.LayoutParams(width, height));

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                position.gravity);
        int margin = dp(marginDp);
        badgeParams.setMargins(margin, margin, margin, margin);
        container.addView(this, badgeParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
