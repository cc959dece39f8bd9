package com.ixvofen.orun.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ChatAvatarListAdapterNew$ViewHolder$$ViewInjector<T extends ChatAvatarListAdapterNew.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binds avatar and redPoint from the item view by id. reset nulls both.
    view = finder.findRequiredView(source, 2131755124, "field 'ivAvatar'");
    target.avatar = finder.castView(view, 2131755124, "field 'ivAvatar'");
    view = finder.findRequiredView(source, 2131755292, "field 'ivRedPoint'");
    target.redPoint = finder.castView(view, 2131755292, "field 'ivRedPoint'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.redPoint = null;
  }
}
