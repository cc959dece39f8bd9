package com.ixvofen.orun.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class WebViewActivity$$ViewInjector<T extends WebViewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Looks up the view under this id and stores it in webView. reset clears the field again.
    view = finder.findRequiredView(source, 2131755216, "field 'wv'");
    target.webView = finder.castView(view, 2131755216, "field 'wv'");
  }

  @Override public void reset(T target) {
    target.webView = null;
  }
}
