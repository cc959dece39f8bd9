/*
 * Binds the mode-select screen's five views into the activity's package-visible fields, and clears
 * them again on reset. Each lookup uses ButterKnife's required-view path, so a layout without one
 * of these ids makes inject fail instead of leaving a null field. The quoted field names only
 * label that failure.
 */
package com.ixvofen.orun.ui.activity;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class ORunModeSelectActivity$$ViewInjector<T extends ORunModeSelectActivity> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    target.tvDistance = finder.castView(finder.findRequiredView(source, 2131755115, "field 'tvDistance'"), 2131755115, "field 'tvDistance'");
    target.tvTime = finder.castView(finder.findRequiredView(source, 2131755114, "field 'tvTime'"), 2131755114, "field 'tvTime'");
    target.tvStart = finder.castView(finder.findRequiredView(source, 2131755153, "field 'tvStart'"), 2131755153, "field 'tvStart'");
    target.tvContinue = finder.castView(finder.findRequiredView(source, 2131755154, "field 'tvContinue'"), 2131755154, "field 'tvContinue'");
    target.ivBack = finder.castView(finder.findRequiredView(source, 2131755152, "field 'ivBack'"), 2131755152, "field 'ivBack'");
  }

  /**
   * Nulls exactly the fields that inject set, which drops the activity's references to the views.
   */
  @Override public void reset(T target) {
    target.tvDistance = null;
    target.tvTime = null;
    target.tvStart = null;
    target.tvContinue = null;
    target.ivBack = null;
  }
}
