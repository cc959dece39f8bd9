/*
 * Shows a five-page introduction tour in a view pager with a circle indicator, with a translucent
 * status bar on releases after KitKat. setupPager wires three things: an adapter that builds one
 * tour fragment per page from a fixed layout, and a transformer that slides and fades each page's
 * title and image. The third is a listener that drops the pager background while the pager moves
 * onto the last page and closes the activity when that page is selected. Back steps to the
 * previous page, and on the first page it leaves normally.
 */
package com.ixvofen.orun.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.fragment.ProductTourFragment;
import com.nineoldandroids.view.ViewHelper;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends BaseActivity {

    private ScreenSlidePagerAdapter adapter;
    ViewPager viewPager;
    CircleIndicator circleIndicator;

    /**
     * Tracks whether the pager has its colored background, so the color is changed only on a
     * switch and not on every scroll callback.
     */
    boolean colorBackground = true;

    private void setupPager() {
        adapter = new ScreenSlidePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new CrossfadePageTransformer(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The background turns transparent while scrolling onto the last page.
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the scroll. Example: halfway from page 3 to
                // page 4, position is 3 and offset is 0.5, so the background goes transparent.
                // Back at rest on page 3 the offset is 0, so the color returns.
                if (position == 3 && positionOffset > 0) {
                    if (colorBackground) {
                        viewPager.setBackgroundColor(Color.TRANSPARENT);
                        colorBackground = false;
                    }
                } else {
                    if (!colorBackground) {
                        viewPager.setBackgroundColor(getResources().getColor(R.color.background));
                        colorBackground = true;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the fifth page, index 4, ends the guide, so that page is only seen
                // during the swipe onto it.
                if (position == 4) {
                    finishGuide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    final void finishGuide() {
        finish();
        // Called right after finish to replace the closing animation with the given pair.
        overridePendingTransition(R.anim.fake, R.anim.scale_out);
    }

    @Override
    public void onBackPressed() {
        // Back moves one page to the left; only on the first page does it leave the activity.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status bar is set only above KitKat, so KitKat itself keeps its normal
        // bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_guide);
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a pager that was never bound.
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    static class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        final GuideActivity activity;

        public ScreenSlidePagerAdapter(GuideActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        /**
         * Each call builds a new fragment. Positions past 4 return null, and a getCount of 5 keeps
         * them from being asked for.
         */
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ProductTourFragment.newInstance(R.layout.fragment_tour_1);
                case 1:
                    return ProductTourFragment.newInstance(R.layout.fragment_tour_2);
                case 2:
                    return ProductTourFragment.newInstance(R.layout.fragment_tour_3);
                case 3:
                    return ProductTourFragment.newInstance(R.layout.fragment_tour_4);
                case 4:
                    return ProductTourFragment.newInstance(R.layout.fragment_tour_5);
                default:
                    return null;
            }
        }

        public int getCount() {
            return 5;
        }
    }

    static class CrossfadePageTransformer implements ViewPager.PageTransformer {
        final GuideActivity activity;

        CrossfadePageTransformer(GuideActivity activity) {
            this.activity = activity;
        }

        /**
         * position is the page's offset from the current page in page widths: 0 is centered, -1 is
         * fully to the left and 1 is fully to the right.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            View tvTitle = view.findViewById(R.id.tvTitle);
            View ivTour = view.findViewById(R.id.ivTour);
            // Translating by pageWidth * -position cancels the pager's own scroll, so the page
            // stays in place while its contents move. Example: at 0.25 the page is shifted back by
            // a quarter of its width.
            if (0 < position && position < 1) {
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }
            if (-1 < position && position < 0) {
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }
            // Pages outside -1..1, and the centered page, keep whatever values were set last.
            if (position <= -1 || position >= 1) {
                return;
            }
            if (position == 0) {
                return;
            }
            if (tvTitle != null) {
                // Title alpha falls with distance from the center: at 0.25 it is 0.75.
                ViewHelper.setAlpha(tvTitle, 1.0f - Math.abs(position));
            }
            if (ivTour != null) {
                // This offsets the cancelled page shift, so only the image appears to move with
                // the swipe, fading the same as the title.
                ViewHelper.setTranslationX(ivTour, pageWidth * position);
                ViewHelper.setAlpha(ivTour, 1.0f - Math.abs(position));
            }
        }
    }
}
