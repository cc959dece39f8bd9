package com.ixvofen.orun.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvofen.orun.ui.fragment.RankFragment;

import java.util.List;

/**
 * Pages come from the activity's RankFragment list; titles come from the activity's titles array
 * at the same position.
 */
public class RankActivity$RankFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<RankFragment> fragments;
        final RankActivity activity;

        public RankActivity$RankFragmentPagerAdapter(RankActivity activity, FragmentManager fm, List fragments) {
            super(fm);
            this.activity = activity;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The activity's list is the same object passed to the constructor, so count and items
            // stay in step.
            return this.activity.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles holds three entries, matching the three fragments.
            return this.activity.titles[position];
        }
    }
