/*
 * Shows two pages, the friend list and the friend request list, in a view pager under a tab strip.
 * onCreate builds the two list fragments, each with its URL and type value, then hands them to the
 * pager adapter and the tab strip, so setupFragments must run before setupTabs. A fragment
 * reporting invites calls onGetInvite, which creates a dot on the second tab. Selecting that tab
 * hides the dot, and friend push events received through EventBus while the activity is started
 * show it again. The menu's add item opens FriendSearchActivity.
 */
package com.ixvofen.orun.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.ui.fragment.FriendListFragment;
import com.ixvofen.orun.ui.fragment.FriendListFragment.OnGetInviteListener;
import com.ixvofen.orun.ui.view.BadgeView;
import com.ixvofen.orun.ui.view.PagerSlidingTabStrip;
import com.ixvofen.orun.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnGetInviteListener {

    ViewPager viewPager;
    PagerSlidingTabStrip tabs;

    /**
     * Tab labels in page order, read by the adapter's getPageTitle; they are filled in onCreate
     * before the adapter is created.
     */
    String[] titles;
    private List<Fragment> fragments;
    private BadgeView badge;
    /**
     * urls and fragmentTypes pair by index: page 0 gets the first URL with type 0, and page 1 gets
     * the second URL with type 2.
     */
    private String[] urls = {"https://api.sample.example/user/friend_list", "https://api.sample.example/user/friend_request_list"};
    private int[] fragmentTypes = {0, 2};

    private void setupTabs() {
        tabs.setBackgroundColor(getResources().getColor(R.color.white_main));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_blue));
        tabs.setDividerColorResource(R.color.white_main);
        // The 15dp text size is converted to pixels before it is given to the strip.
        tabs.setTextSize(Util.dpToPx(getApplicationContext(), 15f));
        tabs.setIndicatorHeight(8);
        tabs.setOnPageChangeListener(this);
        tabs.setMinimumWidth(500);
        viewPager.setAdapter(new ViewPagerFriendAdapter(this, getSupportFragmentManager(), fragments));
        // With only two pages, a limit of 1 keeps both fragments alive, so the other list is not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(1);
        // Called after setAdapter, so the pager already has its pages when the strip is attached.
        tabs.setViewPager(viewPager);
    }

    private void setupFragments() {
        fragments = new ArrayList<>();
        // The fixed count of 2 matches the adapter's getCount and the lengths of urls and
        // fragmentTypes.
        for (int i = 0; i < 2; ++i) {
            FriendListFragment fragment = FriendListFragment.newInstance(urls[i], fragmentTypes[i]);
            // Each fragment reports invites back here through onGetInvite.
            fragment.setOnGetInviteListener(this);
            fragments.add(fragment);
        }
    }

    // Small dot on the second tab marking pending friend requests.
    private void setupBadge() {
        // made once: it wraps the tab, and the list loaded again finds the dot already there
        if (badge != null) {
            return;
        }
        // Child 1 of the tabs container is the request tab, and the cast requires the strip to lay
        // out its tabs as TextViews.
        TextView target = (TextView) tabs.getTabsContainer().getChildAt(1);
        badge = new BadgeView(this, target);
        // The dot is 8dp square, and its single-space text gives it content without a visible
        // label.
        badge.setWidth(Util.dpToPx(getApplicationContext(), 8f));
        badge.setHeight(Util.dpToPx(getApplicationContext(), 8f));
        badge.setBadgePosition(2);
        badge.setBadgeMargin(16, 16);
        badge.setText(" ");
        badge.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Opening the request tab hides the dot; badge stays null until a fragment has reported
        // invites.
        if (position == 1 && badge != null) {
            badge.hide();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onGetInvite() {
        setupBadge();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        titles = new String[]{getString(R.string.friends_list), getString(R.string.friends_request_list)};
        setToolbarTitle(R.string.ac_contacts);
        setupFragments();
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return true;
    }

    public void onEvent(PushMessageModel event) {
        // Friend add, confirm and reject pushes show the dot again, but only after it has been
        // created.
        if ((event.getType() == PushMessageModel.MESSAGE_TYPE.FRIEND_ADD
                || event.getType() == PushMessageModel.MESSAGE_TYPE.FRIEND_CONFIRM
                || event.getType() == PushMessageModel.MESSAGE_TYPE.FRIEND_REJECT) && badge != null) {
            badge.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_add_friend:
                // The add item opens the user search screen.
                startActivity(new Intent(FriendsActivity.this, FriendSearchActivity.class));
                result = true;
                break;
            case android.R.id.home:
                finish();
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped do not reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring the order used in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Serves the shared fragment list by position and labels pages from the activity's titles.
     * getCount is fixed at 2, matching the two fragments built in setupFragments.
     */
    public static class ViewPagerFriendAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        final FriendsActivity activity;

        public ViewPagerFriendAdapter(FriendsActivity activity, FragmentManager fm, List fragments) {
            super(fm);
            this.activity = activity;
            this.fragments = fragments;
        }

        public Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        public int getCount() {
            return 2;
        }

        public CharSequence getPageTitle(int position) {
            return this.activity.titles[position];
        }
    }
}
