package com.ixvofen.orun.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvofen.orun.R;
import com.nineoldandroids.view.ViewHelper;

class GuideActivity$CrossfadePageTransformer implements ViewPager.PageTransformer {
    final GuideActivity activity;

    GuideActivity$CrossfadePageTransformer(GuideActivity activity) {
        this.activity = activity;
    }

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        View tvTitle = view.findViewById(R.id.tvTitle);
        View ivTour = view.findViewById(R.id.ivTour);
        if (0 < position && position < 1) {
            ViewHelper.setTranslationX(view, ((float) pageWidth) * (-position));
        }
        if (-1 < position && position < 0) {
            ViewHelper.setTranslationX(view, ((float) pageWidth) * (-position));
        }
        if (position <= -1 || position >= 1) {
            return;
        }
        if (position == 0) {
            return;
        }
        if (tvTitle != null) {
            ViewHelper.setAlpha(tvTitle, 1.0f - Math.abs(position));
        }
        if (ivTour != null) {
            ViewHelper.setTranslationX(ivTour, ((float) pageWidth) * position);
            ViewHelper.setAlpha(ivTour, 1.0f - Math.abs(position));
        }
    }
}
