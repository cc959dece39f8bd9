/*
 * Binds the twelve view fields of a RunGradeActivity to views found by resource id, and clears
 * them again. inject asks the ButterKnife finder for each required view in the source, casts it to
 * the field's declared type and assigns it. reset sets the same fields back to null, so the
 * activity no longer holds references to those views.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;

/**
 * T lets the same injector serve RunGradeActivity and any subclass. The fields it writes have no
 * access modifier, so this class has to sit in the activity's package.
 */
public class RunGradeActivity$$ViewInjector<T extends RunGradeActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView reports the quoted field description when the id is absent from the
        // source, so injection stops at the first missing view. castView then converts the view to
        // the field's type, using the same description in its error.
        target.tvTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
        target.tvDistance = finder.castView((View) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'"), R.id.tv_distance, "field 'tvDistance'");
        target.tvCoins = finder.castView((View) finder.findRequiredView(source, R.id.tv_coins, "field 'tvCoins'"), R.id.tv_coins, "field 'tvCoins'");
        target.tvContribution = finder.castView((View) finder.findRequiredView(source, R.id.tv_contribution, "field 'tvContribution'"), R.id.tv_contribution, "field 'tvContribution'");
        target.tvSurpass = finder.castView((View) finder.findRequiredView(source, R.id.tv_surpass, "field 'tvSurpass'"), R.id.tv_surpass, "field 'tvSurpass'");
        target.tvBehind = finder.castView((View) finder.findRequiredView(source, R.id.tv_behind, "field 'tvBehind'"), R.id.tv_behind, "field 'tvBehind'");
        target.rvSurpass = finder.castView((View) finder.findRequiredView(source, R.id.rv_surpass, "field 'rvSurpass'"), R.id.rv_surpass, "field 'rvSurpass'");
        target.rvBehind = finder.castView((View) finder.findRequiredView(source, R.id.rv_behind, "field 'rvBehind'"), R.id.rv_behind, "field 'rvBehind'");
        target.ivHome = finder.castView((View) finder.findRequiredView(source, R.id.iv_home, "field 'ivHome'"), R.id.iv_home, "field 'ivHome'");
        target.ivRank = finder.castView((View) finder.findRequiredView(source, R.id.iv_rank, "field 'ivRank'"), R.id.iv_rank, "field 'ivRank'");
        target.ivShare = finder.castView((View) finder.findRequiredView(source, R.id.iv_share, "field 'ivShare'"), R.id.iv_share, "field 'ivShare'");
        target.ivBackground = finder.castView((View) finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'"), R.id.iv_background, "field 'ivBackground'");
    }

    @Override
    public void reset(T target) {
        // Clears every field that inject assigned, in the same order. After this the activity's
        // view fields stay null until inject runs again.
        target.tvTime = null;
        target.tvDistance = null;
        target.tvCoins = null;
        target.tvContribution = null;
        target.tvSurpass = null;
        target.tvBehind = null;
        target.rvSurpass = null;
        target.rvBehind = null;
        target.ivHome = null;
        target.ivRank = null;
        target.ivShare = null;
        target.ivBackground = null;
    }
}
