package com.ixvofen.orun.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ChatListAdapter$ViewHolder$$ViewInjector<T extends ChatListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binds avatar, nickname and content by id. The avatar uses the same id as the avatar strip
    // rows. reset nulls all three.
    view = finder.findRequiredView(source, 2131755124, "field 'ivAvatar'");
    target.avatar = finder.castView(view, 2131755124, "field 'ivAvatar'");
    view = finder.findRequiredView(source, 2131755192, "field 'tvNickname'");
    target.nickname = finder.castView(view, 2131755192, "field 'tvNickname'");
    view = finder.findRequiredView(source, 2131755295, "field 'tvContent'");
    target.content = finder.castView(view, 2131755295, "field 'tvContent'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.nickname = null;
    target.content = null;
  }
}
