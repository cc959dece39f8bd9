/*
 * Wraps a target view so an oval red badge with white text can sit over it. The constructor styles
 * the badge and calls applyTo, which swaps the target for a FrameLayout holding the target and
 * then the badge. show later places the badge from badgePosition and the margins, and hide takes
 * it out of layout again.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge over a target view. The target is moved into a FrameLayout that takes its
 * place in the parent, and the badge is laid over it there. The badge starts hidden.
 */
public class BadgeView extends TextView {

    /**
     * Default 2 is top right; see setBadgePosition for the codes.
     */
    private int badgePosition = 2;
    private int badgeMarginH = 0;
    private int badgeMarginV = 0;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        // Hidden until show(), which is also where the position and margins are first applied.
        setVisibility(View.GONE);
        applyTo(target);
    }

    private void applyTo(View target) {
        // The target must already have a ViewGroup parent, or the cast and the group calls fail.
        ViewGroup group = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = group.indexOfChild(target);

        FrameLayout container = new FrameLayout(getContext());
        // The target is removed before being added to the container because a view may have only
        // one parent; the container reuses its index and layout params so the parent lays it out
        // where the target was.
        group.removeView(target);
        group.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws on top of it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        group.invalidate();
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    /**
     * Margins from the target's edges, in pixels.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
    }

    public void show() {
        // The cast holds because applyTo gave the badge FrameLayout params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case 3:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case 4:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, 0, 0, 0);
                break;
            // Code 2 and any unknown code land top right, with the margins on the top and right
            // edges.
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * True while the badge is showing, whatever its ancestors' visibility.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }
}
