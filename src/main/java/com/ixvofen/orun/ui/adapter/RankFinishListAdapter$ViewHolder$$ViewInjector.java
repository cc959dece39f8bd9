/*
 * Generated Butter Knife injector for a RankFinishListAdapter item holder: inject casts the
 * ivAvatar and ivRedPoint views found under source into the holder, and reset sets both back to
 * null.
 */
package com.ixvofen.orun.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;

// Generated code from Butter Knife. Do not modify!
public class RankFinishListAdapter$ViewHolder$$ViewInjector<T extends RankFinishListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * A missing id fails the injection with an error quoting the field name.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binds the avatar and red point of a finisher item by id.
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.ivRedPoint, "field 'ivRedPoint'");
    target.ivRedPoint = finder.castView(view, R.id.ivRedPoint, "field 'ivRedPoint'");
  }

  @Override public void reset(T target) {
    target.ivAvatar = null;
    target.ivRedPoint = null;
  }
}
