/*
 * Binds RankActivity's pager and tab strip from the layout and nulls them on reset; a missing view
 * makes inject fail instead of leaving a null field.
 */
package com.ixvofen.orun.ui.activity;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class RankActivity$$ViewInjector<T extends RankActivity> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    target.viewPager = finder.castView(finder.findRequiredView(source, 2131755155, "field 'vpRanks'"), 2131755155, "field 'vpRanks'");
    target.tabs = finder.castView(finder.findRequiredView(source, 2131755096, "field 'tabs'"), 2131755096, "field 'tabs'");
  }

  @Override public void reset(T target) {
    target.viewPager = null;
    target.tabs = null;
  }
}
