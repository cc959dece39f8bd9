/*
 * On inject, binds the pager and the tab strip from the given source into the activity's viewPager
 * and tabs fields, and the finder fails if either is missing; reset sets both back to null.
 */
package com.ixvofen.orun.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvofen.orun.ui.view.PagerSlidingTabStrip;

public class FriendsActivity$$ViewInjector<T extends FriendsActivity> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // The name vpFriends in the message only labels errors; the value is stored in viewPager.
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, 2131755097, "field 'vpFriends'"), 2131755097, "field 'vpFriends'");
        target.tabs = (PagerSlidingTabStrip) finder.castView((View) finder.findRequiredView(source, 2131755096, "field 'tabs'"), 2131755096, "field 'tabs'");
    }

    public void reset(T target) {
        target.viewPager = null;
        target.tabs = null;
    }
}
