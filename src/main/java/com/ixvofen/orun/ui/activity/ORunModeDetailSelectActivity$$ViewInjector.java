package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.view.TouchImageView;

public class ORunModeDetailSelectActivity$$ViewInjector<T extends ORunModeDetailSelectActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T activity, Object source) {
        // The four rows bound here are the ones animated on resume.
        activity.llFirst = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_1, "field 'llFirst'"), R.id.ll_session_1, "field 'llFirst'"));
        activity.llSecond = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_2, "field 'llSecond'"), R.id.ll_session_2, "field 'llSecond'"));
        activity.llThird = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_3, "field 'llThird'"), R.id.ll_session_3, "field 'llThird'"));
        activity.llFourth = ((LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_session_4, "field 'llFourth'"), R.id.ll_session_4, "field 'llFourth'"));
        // tv_target_1..8 map to tv1..tv8. onClick turns tv_target_n into index n-1, except 8,
        // which opens the custom-value dialog.
        activity.tv1 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_1, "field 'tv1'"), R.id.tv_target_1, "field 'tv1'"));
        activity.tv2 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_2, "field 'tv2'"), R.id.tv_target_2, "field 'tv2'"));
        activity.tv3 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_3, "field 'tv3'"), R.id.tv_target_3, "field 'tv3'"));
        activity.tv4 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_4, "field 'tv4'"), R.id.tv_target_4, "field 'tv4'"));
        activity.tv5 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_5, "field 'tv5'"), R.id.tv_target_5, "field 'tv5'"));
        activity.tv6 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_6, "field 'tv6'"), R.id.tv_target_6, "field 'tv6'"));
        activity.tv7 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_7, "field 'tv7'"), R.id.tv_target_7, "field 'tv7'"));
        activity.tv8 = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_target_8, "field 'tv8'"), R.id.tv_target_8, "field 'tv8'"));
        // ivBack is bound to R.id.iv_more, the same id onClick checks before calling finish.
        activity.ivBack = ((TouchImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_more, "field 'ivBack'"), R.id.iv_more, "field 'ivBack'"));
    }

    @Override
    public void reset(T activity) {
        // Clears all thirteen bound views.
        activity.llFirst = null;
        activity.llSecond = null;
        activity.llThird = null;
        activity.llFourth = null;
        activity.tv1 = null;
        activity.tv2 = null;
        activity.tv3 = null;
        activity.tv4 = null;
        activity.tv5 = null;
        activity.tv6 = null;
        activity.tv7 = null;
        activity.tv8 = null;
        activity.ivBack = null;
    }
}
