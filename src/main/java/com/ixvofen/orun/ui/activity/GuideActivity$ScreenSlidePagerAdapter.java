package com.ixvofen.orun.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.fragment.ProductTourFragment;

class GuideActivity$ScreenSlidePagerAdapter extends FragmentPagerAdapter {
    final GuideActivity activity;

    public GuideActivity$ScreenSlidePagerAdapter(GuideActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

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
