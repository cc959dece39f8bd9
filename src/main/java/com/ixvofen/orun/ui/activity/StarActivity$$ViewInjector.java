/*
 * Binds the home screen's widgets to fields of a StarActivity target and clears them again. inject
 * looks up each view by resource id in the source, fails with the quoted field description if that
 * view is missing, and casts it to the field's type. reset nulls the same eight fields so the
 * target stops holding the views. The two calls pair up: inject once the layout exists, reset when
 * the target is done with its views.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class StarActivity$$ViewInjector<T extends StarActivity> implements Injector<T> {
  @Override
  public void inject(Finder finder, final T target, Object source) {
    View view;
    // Each field is looked up and cast with the same id and description, so an id and its field
    // must always be changed together.
    view = finder.findRequiredView(source, 2131755187, "field 'vpPlanet'");
    target.planetPager = finder.castView(view, 2131755187, "field 'vpPlanet'");
    view = finder.findRequiredView(source, 2131755186, "field 'ivRight'");
    target.rightArrow = finder.castView(view, 2131755186, "field 'ivRight'");
    view = finder.findRequiredView(source, 2131755184, "field 'ivLeft'");
    target.leftArrow = finder.castView(view, 2131755184, "field 'ivLeft'");
    view = finder.findRequiredView(source, 2131755174, "field 'ivFriend'");
    target.friendButton = finder.castView(view, 2131755174, "field 'ivFriend'");
    view = finder.findRequiredView(source, 2131755189, "field 'ivMessage'");
    target.messageButton = finder.castView(view, 2131755189, "field 'ivMessage'");
    view = finder.findRequiredView(source, 2131755183, "field 'ivSetting'");
    target.settingButton = finder.castView(view, 2131755183, "field 'ivSetting'");
    view = finder.findRequiredView(source, 2131755173, "field 'ivRank'");
    target.rankButton = finder.castView(view, 2131755173, "field 'ivRank'");
    view = finder.findRequiredView(source, 2131755190, "field 'ivUser'");
    target.userAvatar = finder.castView(view, 2131755190, "field 'ivUser'");
  }

  /**
   * Must clear exactly the fields that inject assigns; a field left out here keeps its view after
   * reset.
   */
  public void reset(T target) {
    target.planetPager = null;
    target.rightArrow = null;
    target.leftArrow = null;
    target.friendButton = null;
    target.messageButton = null;
    target.settingButton = null;
    target.rankButton = null;
    target.userAvatar = null;
  }
}
