/*
 * Generated Butter Knife injector for a RankListAdapter row holder. inject finds each id under
 * source, casts the view to its field's type and stores it, and reset clears every field. Its ids
 * match the friend list row, but the holder fields here carry the view-style names.
 */
package com.ixvofen.orun.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;

// Generated code from Butter Knife. Do not modify!
public class RankListAdapter$ViewHolder$$ViewInjector<T extends RankListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Any required id absent from source makes the lookup fail with an error quoting that field's
   * description.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binds the row views by id; tvDistance is optional and stays null when the row has none.
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvNickname, "field 'tvNickname'");
    target.tvNickname = finder.castView(view, R.id.tvNickname, "field 'tvNickname'");
    view = finder.findRequiredView(source, R.id.tvStatus, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tvStatus, "field 'tvStatus'");
    // No description is passed because a missing optional view raises no error to name it in.
    view = finder.findOptionalView(source, R.id.tvDistance, null);
    target.tvDistance = finder.castView(view, R.id.tvDistance, "field 'tvDistance'");
    view = finder.findRequiredView(source, R.id.ivRunning, "field 'ivRunning'");
    target.ivRunning = finder.castView(view, R.id.ivRunning, "field 'ivRunning'");
    view = finder.findRequiredView(source, R.id.tvRank, "field 'tvRank'");
    target.tvRank = finder.castView(view, R.id.tvRank, "field 'tvRank'");
    view = finder.findRequiredView(source, R.id.ivRank, "field 'ivRank'");
    target.ivRank = finder.castView(view, R.id.ivRank, "field 'ivRank'");
    view = finder.findRequiredView(source, R.id.rlRank, "field 'rlRank'");
    target.rlRank = finder.castView(view, R.id.rlRank, "field 'rlRank'");
    view = finder.findRequiredView(source, R.id.rl_main, "field 'rl_main'");
    target.rl_main = finder.castView(view, R.id.rl_main, "field 'rl_main'");
  }

  /**
   * Clears all nine fields, tvDistance included, so the holder keeps no reference to the row's
   * views.
   */
  @Override public void reset(T target) {
    target.ivAvatar = null;
    target.tvNickname = null;
    target.tvStatus = null;
    target.tvDistance = null;
    target.ivRunning = null;
    target.tvRank = null;
    target.ivRank = null;
    target.rlRank = null;
    target.rl_main = null;
  }
}
