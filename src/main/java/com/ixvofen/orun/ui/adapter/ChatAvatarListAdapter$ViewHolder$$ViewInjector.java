package com.ixvofen.orun.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ChatAvatarListAdapter$ViewHolder$$ViewInjector<T extends ChatAvatarListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binds avatar and redPoint from the row view by id. reset nulls both, so a discarded holder
    // keeps no views.
    view = finder.findRequiredView(source, 2131755124, "field 'imageView'");
    target.avatar = finder.castView(view, 2131755124, "field 'imageView'");
    view = finder.findRequiredView(source, 2131755292, "field 'ivRedPoint'");
    target.redPoint = finder.castView(view, 2131755292, "field 'ivRedPoint'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.redPoint = null;
  }
}
