/*
 * Shows three leaderboards (overall, city and friends) as pages of a ViewPager with a tab strip,
 * each page a RankFragment built from one service URL. onCreate fills the titles, builds the
 * fragments and then wires the pager, in that order, because the adapter reads both the fragment
 * list and the titles array. The options menu changes the period for all pages at once. Each
 * choice sets the toolbar title and passes a filter string to every fragment that has a non-empty
 * API URL.
 */
package com.ixvofen.orun.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.fragment.RankFragment;
import com.ixvofen.orun.ui.view.PagerSlidingTabStrip;
import com.ixvofen.orun.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    PagerSlidingTabStrip tabs;

    /**
     * The pager adapter is given this same list, so its order must match urls and titles.
     */
    List<RankFragment> fragments = new ArrayList<RankFragment>();
    /**
     * This order fixes the page order and lines up with titles: all, city, friends.
     */
    private String[] urls = new String[] {
            "https://service.example/game/leader_board",
            "https://service.example/user/city_leaderboard",
            "https://service.example/user/friend_leaderboard"
    };

    /**
     * Holds three nulls until onCreate replaces it with the localized titles. getPageTitle indexes
     * it by page position.
     */
    String[] titles = new String[3];

    /**
     * Skips fragments whose API URL is null or empty. Every other page gets the same filter, for
     * example "last_week" for the week menu item.
     */
    private void applyFilter(String filter) {
        for (RankFragment fragment : fragments) {
            if (fragment != null && fragment.getApiUrl() != null && !fragment.getApiUrl().equals("")) {
                fragment.setTimeLimit(filter);
            }
        }
    }

    private void setTitleRes(int resTitle) {
        toolbar.setTitle(getString(resTitle));
    }

    private void initFragments() {
        for (String url : urls) {
            // One fragment per URL, so there are three pages. Each fragment receives its URL and
            // the constant 3.
            RankFragment fragment = RankFragment.newInstance(url, 3);
            fragments.add(fragment);
        }
    }

    /**
     * The adapter is attached before tabs.setViewPager, so the strip can read page titles through
     * getPageTitle. Text size is 15dp converted to pixels; the indicator height of 8 is passed
     * without conversion.
     */
    private void setupPager() {
        tabs.setBackgroundColor(getResources().getColor(R.color.rank_tab_background));
        tabs.setIndicatorColor(getResources().getColor(R.color.rank_tab_text));
        tabs.setTextColor(getResources().getColor(R.color.rank_tab_text));
        tabs.setDividerColorResource(R.color.rank_tab_background);
        tabs.setTextSize(Util.dpToPx(getApplicationContext(), 15f));
        tabs.setIndicatorHeight(8);
        tabs.setOnPageChangeListener(this);
        tabs.setMinimumWidth(500);
        viewPager.setAdapter(new RankFragmentPagerAdapter(this, getSupportFragmentManager(), fragments));
        tabs.setViewPager(viewPager);
    }

    /**
     * These page-change callbacks are registered through the tab strip, but all three do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        titles = new String[]{getResources().getString(R.string.title_vp_all),
                getResources().getString(R.string.title_vp_city),
                getResources().getString(R.string.title_vp_friends)};
        // The toolbar starts on the today title; later title changes go through setTitleRes from
        // the menu.
        setToolbarTitle(R.string.title_activity_rank_today);

        initFragments();
        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar
        getMenuInflater().inflate(R.menu.menu_rank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case falls through to the superclass call, so its result is returned even for
        // items handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_rank_today:
                setTitleRes(R.string.title_activity_rank_today);
                applyFilter("today");
                break;
            case R.id.action_rank_yesterday:
                setTitleRes(R.string.title_activity_rank_yesterday);
                applyFilter("yesterday");
                break;
            case R.id.action_rank_week:
                setTitleRes(R.string.title_activity_rank_last_week);
                applyFilter("last_week");
                break;
            case R.id.action_rank_all:
                setTitleRes(R.string.title_activity_rank_all);
                applyFilter("all");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns pages from the list it was given, but takes the count and titles from the activity's
     * fields. These agree because RankActivity passes its own fragments list and a titles array of
     * the same length.
     */
    public static class RankFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<RankFragment> fragments;
        final RankActivity activity;

        /**
         * The raw List parameter is stored without a check as List<RankFragment>.
         */
        public RankFragmentPagerAdapter(RankActivity activity, FragmentManager fm, List fragments) {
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
            return this.activity.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.activity.titles[position];
        }
    }
}
