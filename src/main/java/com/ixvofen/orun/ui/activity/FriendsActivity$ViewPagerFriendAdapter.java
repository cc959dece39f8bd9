package com.ixvofen.orun.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FriendsActivity$ViewPagerFriendAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    final FriendsActivity activity;

    public FriendsActivity$ViewPagerFriendAdapter(FriendsActivity activity, FragmentManager fm, List fragments) {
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
