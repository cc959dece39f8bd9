/*
 * Assigns the thirteen views that ORunModeDetailSelectActivity reads, looking each one up by id in
 * source. findRequiredView fails if a view is missing. reset sets the same fields back to null.
 * The field text passed with each lookup names the field being bound.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.view.TouchImageView;

/**
 * T is bounded by ORunModeDetailSelectActivity so inject can write that class's package-visible
 * fields directly.
 */
public class ORunModeDetailSelectActivity$$ViewInjector<T extends ORunModeDetailSelectActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T activity, Object source) {
        // These four session rows are the views that startEntryAnimations animates in, each with a
        // longer duration than the one before.
        activity.llFirst = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_1, "field 'llFirst'"), R.id.ll_session_1, "field 'llFirst'"));
        activity.llSecond = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_2, "field 'llSecond'"), R.id.ll_session_2, "field 'llSecond'"));
        activity.llThird = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_3, "field 'llThird'"), R.id.ll_session_3, "field 'llThird'"));
        activity.llFourth = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_4, "field 'llFourth'"), R.id.ll_session_4, "field 'llFourth'"));
        // tv_target_1..8 map to tvTarget1..tvTarget8. onClick turns tv_target_n into index n-1, except 8,
        // which opens the custom-value dialog.
        activity.tvTarget1 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_1, "field 'tvTarget1'"), R.id.tv_target_1, "field 'tvTarget1'"));
        activity.tvTarget2 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_2, "field 'tvTarget2'"), R.id.tv_target_2, "field 'tvTarget2'"));
        activity.tvTarget3 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_3, "field 'tvTarget3'"), R.id.tv_target_3, "field 'tvTarget3'"));
        activity.tvTarget4 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_4, "field 'tvTarget4'"), R.id.tv_target_4, "field 'tvTarget4'"));
        activity.tvTarget5 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_5, "field 'tvTarget5'"), R.id.tv_target_5, "field 'tvTarget5'"));
        activity.tvTarget6 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_6, "field 'tvTarget6'"), R.id.tv_target_6, "field 'tvTarget6'"));
        activity.tvTarget7 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_7, "field 'tvTarget7'"), R.id.tv_target_7, "field 'tvTarget7'"));
        activity.tvTarget8 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_8, "field 'tvTarget8'"), R.id.tv_target_8, "field 'tvTarget8'"));
        // ivBack is bound to R.id.iv_more, the id that the activity's onClick handles by finishing
        // the activity.
        activity.ivBack = ((TouchImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_more, "field 'ivBack'"), R.id.iv_more, "field 'ivBack'"));
    }

    /**
     * Nulls the same thirteen fields that inject set, so the activity no longer holds the views
     * after reset.
     */
    @Override
    public void reset(T activity) {
        activity.llFirst = null;
        activity.llSecond = null;
        activity.llThird = null;
        activity.llFourth = null;
        activity.tvTarget1 = null;
        activity.tvTarget2 = null;
        activity.tvTarget3 = null;
        activity.tvTarget4 = null;
        activity.tvTarget5 = null;
        activity.tvTarget6 = null;
        activity.tvTarget7 = null;
        activity.tvTarget8 = null;
        activity.ivBack = null;
    }
}
