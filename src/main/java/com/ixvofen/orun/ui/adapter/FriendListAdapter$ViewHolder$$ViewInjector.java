/*
 * Generated Butter Knife injector that fills the view fields of a FriendListAdapter row holder
 * from its row view and clears them again. inject looks up each id under source and casts it to
 * the field's type; reset sets every field back to null.
 */
package com.ixvofen.orun.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;

// Generated code from Butter Knife. Do not modify!
public class FriendListAdapter$ViewHolder$$ViewInjector<T extends FriendListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each required lookup fails with an error quoting the given field description when the id is
   * absent from source, so a row layout must contain every id here except tvDistance.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binds the row views by id; distance is optional and stays null when the row has none.
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.ivAvatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.tvNickname, "field 'nickname'");
    target.nickname = finder.castView(view, R.id.tvNickname, "field 'nickname'");
    view = finder.findRequiredView(source, R.id.tvStatus, "field 'status'");
    target.status = finder.castView(view, R.id.tvStatus, "field 'status'");
    view = finder.findOptionalView(source, R.id.tvDistance, null);
    target.distance = finder.castView(view, R.id.tvDistance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.ivRunning, "field 'running'");
    target.running = finder.castView(view, R.id.ivRunning, "field 'running'");
    view = finder.findRequiredView(source, R.id.tvRank, "field 'rank'");
    target.rank = finder.castView(view, R.id.tvRank, "field 'rank'");
    view = finder.findRequiredView(source, R.id.ivRank, "field 'rankIcon'");
    target.rankIcon = finder.castView(view, R.id.ivRank, "field 'rankIcon'");
    view = finder.findRequiredView(source, R.id.rlRank, "field 'rankLayout'");
    target.rankLayout = finder.castView(view, R.id.rlRank, "field 'rankLayout'");
    view = finder.findRequiredView(source, R.id.rl_main, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.rl_main, "field 'mainLayout'");
  }

  /**
   * Nulls all nine fields, the optional distance included, so the holder no longer refers to the
   * row's views.
   */
  @Override public void reset(T target) {
    target.avatar = null;
    target.nickname = null;
    target.status = null;
    target.distance = null;
    target.running = null;
    target.rank = null;
    target.rankIcon = null;
    target.rankLayout = null;
    target.mainLayout = null;
  }
}
