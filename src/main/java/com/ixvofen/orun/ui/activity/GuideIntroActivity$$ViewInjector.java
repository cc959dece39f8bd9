package com.ixvofen.orun.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideIntroActivity$$ViewInjector<T extends GuideIntroActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T activity, Object source) {
        // Each field is found by id, and that view is passed to finder.castView again with the same id
        // and field text.
        activity.viewPager = ((ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'"), R.id.viewPager, "field 'viewPager'"));
        activity.circleIndicator = ((CircleIndicator) finder.castView((View) finder.findRequiredView(source, R.id.circleIndicator, "field 'circleIndicator'"), R.id.circleIndicator, "field 'circleIndicator'"));
    }

    @Override
    public void reset(T activity) {
        // reset nulls viewPager, which is why onDestroy checks it before use.
        activity.viewPager = null;
        activity.circleIndicator = null;
    }
}
