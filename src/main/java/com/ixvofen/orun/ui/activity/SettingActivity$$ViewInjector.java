/*
 * Binds SettingActivity's two switches, three text rows and two row layouts to the views in
 * `source` that carry the matching resource ids, and clears them again in `reset`. `inject` must
 * run before the activity uses these fields. `reset` returns every field to null so the target
 * stops holding on to the views.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.kyleduo.switchbutton.SwitchButton;

public class SettingActivity$$ViewInjector<T extends com.ixvofen.orun.ui.activity.SettingActivity>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(Finder finder, T target, Object source)
  {
    // `findRequiredView` fails when no view with the id exists, and `castView` fails when the view
    // is not the field's type. In both cases the quoted field name goes into the error message, so
    // a layout change surfaces as a clear error rather than a null field.
    target.notifySwitch = ((SwitchButton)finder.castView((View)finder.findRequiredView(source, 2131755177, "field 'sbNotify'"), 2131755177, "field 'sbNotify'"));
    target.practiceSwitch = ((SwitchButton)finder.castView((View)finder.findRequiredView(source, 2131755179, "field 'sbMode'"), 2131755179, "field 'sbMode'"));
    target.aboutUsView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755181, "field 'tvAboutUs'"), 2131755181, "field 'tvAboutUs'"));
    target.useView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755180, "field 'tvUse'"), 2131755180, "field 'tvUse'"));
    target.rankView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755118, "field 'tvRank'"), 2131755118, "field 'tvRank'"));
    target.notifyLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755176, "field 'rlNotify'"), 2131755176, "field 'rlNotify'"));
    target.practiceLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755178, "field 'rlMode'"), 2131755178, "field 'rlMode'"));
  }
  
  /**
   * Nulls exactly the fields `inject` assigned, so any later use of them by the activity throws a
   * NullPointerException.
   */
  public void reset(T target)
  {
    target.notifySwitch = null;
    target.practiceSwitch = null;
    target.aboutUsView = null;
    target.useView = null;
    target.rankView = null;
    target.notifyLayout = null;
    target.practiceLayout = null;
  }
}
