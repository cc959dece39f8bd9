/*
 * Binds the views of a UserInfoSettingActivity layout to that activity's fields, and clears them
 * again. inject looks up each view in the given source through the ButterKnife Finder, requiring
 * it to be present, and casts it to the field's declared type. reset sets the same thirteen fields
 * back to null. The two methods cover the same fields, so a field added to one belongs in the
 * other.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The bound on T lets this class assign the activity's package-private view fields directly, which
 * is possible only because both classes share a package.
 */
public class UserInfoSettingActivity$$ViewInjector<T extends UserInfoSettingActivity> implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // The avatar is the only view cast to CircleImageView; every other field is cast to TextView
    // or RelativeLayout to match its declaration in the activity.
    target.avatarImage = ((CircleImageView)finder.castView((View)finder.findRequiredView(source, 2131755190, "field 'ivUser'"), 2131755190, "field 'ivUser'"));
    target.nicknameText = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755192, "field 'tvNickname'"), 2131755192, "field 'tvNickname'"));
    target.genderText = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755207, "field 'tvGender'"), 2131755207, "field 'tvGender'"));
    target.birthdayText = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755209, "field 'tvBirthday'"), 2131755209, "field 'tvBirthday'"));
    target.introText = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755196, "field 'tvIntro'"), 2131755196, "field 'tvIntro'"));
    target.avatarLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755204, "field 'rlAvatar'"), 2131755204, "field 'rlAvatar'"));
    target.nicknameLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755205, "field 'rlNickname'"), 2131755205, "field 'rlNickname'"));
    target.genderLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755206, "field 'rlGender'"), 2131755206, "field 'rlGender'"));
    target.birthdayLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755208, "field 'rlBirthday'"), 2131755208, "field 'rlBirthday'"));
    target.introLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755210, "field 'rlIntro'"), 2131755210, "field 'rlIntro'"));
    target.sendButton = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755215, "field 'tvSend'"), 2131755215, "field 'tvSend'"));
    target.languageLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, 2131755212, "field 'rlLanguage'"), 2131755212, "field 'rlLanguage'"));
    target.languageText = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755214, "field 'tvLanguageCurrent'"), 2131755214, "field 'tvLanguageCurrent'"));
  }

  /**
   * Drops every view reference that inject set. Any code that reads these fields after reset gets
   * null.
   */
  public void reset(T target)
  {
    target.avatarImage = null;
    target.nicknameText = null;
    target.genderText = null;
    target.birthdayText = null;
    target.introText = null;
    target.avatarLayout = null;
    target.nicknameLayout = null;
    target.genderLayout = null;
    target.birthdayLayout = null;
    target.introLayout = null;
    target.sendButton = null;
    target.languageLayout = null;
    target.languageText = null;
  }
}
