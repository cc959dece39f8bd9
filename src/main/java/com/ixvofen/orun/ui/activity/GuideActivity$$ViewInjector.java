/*
 * On inject, binds the guide pager and its circle indicator from the given source into viewPager
 * and circleIndicator, and the finder fails if either view is missing. reset sets both fields back
 * to null.
 */
package com.ixvofen.orun.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity$$ViewInjector<T extends GuideActivity> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, 2131755098, "field 'viewPager'"), 2131755098, "field 'viewPager'");
        target.circleIndicator = (CircleIndicator) finder.castView((View) finder.findRequiredView(source, 2131755099, "field 'circleIndicator'"), 2131755099, "field 'circleIndicator'");
    }

    public void reset(T target) {
        target.viewPager = null;
        target.circleIndicator = null;
    }
}
