package com.ixvofen.orun.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.ixvofen.orun.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends BaseActivity {

    private GuideActivity$ScreenSlidePagerAdapter adapter;
    ViewPager viewPager;
    CircleIndicator circleIndicator;

    boolean colorBackground = true;

    private void setupPager() {
        adapter = new GuideActivity$ScreenSlidePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new GuideActivity$CrossfadePageTransformer(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The background turns transparent while scrolling onto the last page.
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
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
        overridePendingTransition(R.anim.fake, R.anim.scale_out);
    }

    @Override
    public void onBackPressed() {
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
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_guide);
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }
}
