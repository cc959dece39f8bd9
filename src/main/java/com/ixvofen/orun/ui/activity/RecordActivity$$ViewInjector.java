/*
 * Binds RecordActivity's pinned-section list and its swipe-refresh container from the layout, and
 * nulls both on reset. ButterKnife's required lookup makes inject fail if either view is missing.
 */
package com.ixvofen.orun.ui.activity;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class RecordActivity$$ViewInjector<T extends RecordActivity> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    target.listView = finder.castView(finder.findRequiredView(source, 2131755157, "field 'lvHistory'"), 2131755157, "field 'lvHistory'");
    target.refreshLayout = finder.castView(finder.findRequiredView(source, 2131755156, "field 'swipeRefreshLayout'"), 2131755156, "field 'swipeRefreshLayout'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.refreshLayout = null;
  }
}
