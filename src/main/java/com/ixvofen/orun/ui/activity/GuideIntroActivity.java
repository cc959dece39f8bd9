/*
 * Shows a four-page swiping intro and closes itself as soon as the last page is selected. onCreate
 * sets a translucent status bar, inflates the layout and wires the pager in initViewPager. That
 * method attaches ScreenSlidePagerAdapter for the pages and CrossfadePageTransformer for the
 * motion inside each page, and adds a listener that ends the intro and switches the pager
 * background. backgroundVisible is state shared between calls of that listener's scroll callback,
 * so the colour is only set when it actually flips. Back steps one page left until the first page,
 * where the normal back handling runs.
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

public class GuideIntroActivity extends BaseActivity {

    ViewPager viewPager;

    CircleIndicator circleIndicator;

    private ScreenSlidePagerAdapter pagerAdapter;

    /**
     * Tracks whether the pager currently shows guide_background. It starts true, so scrolling that
     * never crosses from page 2 toward page 3 makes no colour calls at all.
     */
    boolean backgroundVisible = true;

    /**
     * Runs from onCreate after setContentView, and expects viewPager and circleIndicator to be
     * assigned by then.
     */
    private void initViewPager() {
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(viewPager);
        // Passing true draws pages from last to first, so a page on the left is drawn over its
        // right-hand neighbour while both are fading.
        viewPager.setPageTransformer(true, new CrossfadePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 3 is the tour_welcome_fifth page. Reaching it, by a swipe or by
                // setCurrentItem, ends the intro at once.
                if (position == 3) {
                    exitIntro();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 2 with an offset above 0 means a swipe from page 2 toward page 3 is
                // under way, for example position 2 with offset 0.4. The background is cleared for
                // that stretch and restored for every other scroll.
                if (position == 2 && positionOffset > 0) {
                    if (backgroundVisible) {
                        viewPager.setBackgroundColor(Color.TRANSPARENT);
                        backgroundVisible = false;
                    }
                } else {
                    if (!backgroundVisible) {
                        viewPager.setBackgroundColor(getResources().getColor(R.color.guide_background));
                        backgroundVisible = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * overridePendingTransition is called right after finish so the intro's own pair of animations
     * replaces the default exit transition.
     */
    final void exitIntro() {
        finish();
        overridePendingTransition(R.anim.intro_exit_in, R.anim.intro_exit_out);
    }

    @Override
    public void onBackPressed() {
        // On the first page the default back behaviour runs; on any later page back moves one page
        // left instead, for example from page 2 to page 1.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        //透明状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // SDK_INT > KITKAT leaves out KITKAT itself. The flag is set before setContentView
            // inflates the layout.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_guide);
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a pager that was never assigned.
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 fall to default and return null; getCount keeps the pager
            // inside that range.
            ProductTourFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = ProductTourFragment.newInstance(R.layout.tour_guide_first);
                    break;
                case 1:
                    fragment = ProductTourFragment.newInstance(R.layout.tour_guide_second);
                    break;
                case 2:
                    fragment = ProductTourFragment.newInstance(R.layout.tour_guide_third);
                    break;
                case 3:
                    fragment = ProductTourFragment.newInstance(R.layout.tour_welcome_fifth);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Keeps each page in place while the pager scrolls, and slides and fades that page's child
     * views instead.
     */
    class CrossfadePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();

            // These views are looked up on every call. A page whose layout lacks one of these ids
            // gets null, which the checks below skip.
            View background = view.findViewById(R.id.view_tour_1_planet);
            View chuck = view.findViewById(R.id.view_tour_2_chuck);
            View title = view.findViewById(R.id.tv_tour_title);
            View text = view.findViewById(R.id.view_tour_1_starts);

            // Both partial ranges pass pageWidth * -position to ViewHelper.setTranslationX. For example, width
            // 1080 at position 0.25 gives -270, and at -0.25 gives 270.
            if (0 < position && position < 1) {
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }
            if (-1 < position && position < 0) {
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }
            // Pages a full width or more away, and a page exactly centred, are left untouched.
            if (position <= -1 || position >= 1) {
            } else if (position == 0) {

            } else {
                if (background != null) {
                    // Alpha falls with distance from the centre: position 0.25 or -0.25 gives
                    // 0.75.
                    ViewHelper.setAlpha(background, 1.0f - Math.abs(position));
                }
                if (chuck != null) {
                    // pageWidth / 3 is integer division done before the multiply. At width 1080
                    // and position 0.25, chuck moves 360 * 0.25 = 90, title 540 * 0.25 = 135 and
                    // text 1080 * 0.25 = 270, so the layers drift apart.
                    ViewHelper.setTranslationX(chuck, pageWidth / 3 * position);
                    ViewHelper.setAlpha(chuck, 1.0f - Math.abs(position));
                }
                if (title != null) {
                    ViewHelper.setTranslationX(title, pageWidth / 2 * position);
                    ViewHelper.setAlpha(title, 1.0f - Math.abs(position));
                }
                if (text != null) {
                    ViewHelper.setTranslationX(text, pageWidth * position);
                    ViewHelper.setAlpha(text, 1.0f - Math.abs(position));
                }
            }
        }
    }
}
