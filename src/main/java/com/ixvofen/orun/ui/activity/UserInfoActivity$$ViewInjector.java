/*
 * Binds the sixteen profile-screen fields of UserInfoActivity to views looked up by resource id.
 * These include the listener-reporting scroll view, the circular avatar, the nickname, level and
 * statistic texts, the logout link, and the achievement and grade layouts. `reset` nulls the same
 * fields.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.ui.view.ScrollViewWithListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Type-parameterised so the same binder serves UserInfoActivity and any subclass of it.
 */
public class UserInfoActivity$$ViewInjector<T extends com.ixvofen.orun.ui.activity.UserInfoActivity>
  implements ButterKnife.Injector<T>
{
  /**
   * Every lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field. Each cast goes to the field's declared type, for example `ScrollViewWithListener`
   * or `CircleImageView`.
   */
  @Override
  public void inject(Finder finder, T target, Object source)
  {
    // The scroll view is bound first. UserInfoActivity later registers itself as its scroll
    // listener and positions `achievementFrontLayout`, bound below, relative to it.
    target.scrollView = ((ScrollViewWithListener)finder.castView((View)finder.findRequiredView(source, 2131755191, "field 'scrollView'"), 2131755191, "field 'scrollView'"));
    target.avatarView = ((CircleImageView)finder.castView((View)finder.findRequiredView(source, 2131755124, "field 'ivAvatar'"), 2131755124, "field 'ivAvatar'"));
    target.nicknameView = ((AnyTextView)finder.castView((View)finder.findRequiredView(source, 2131755192, "field 'tvNickname'"), 2131755192, "field 'tvNickname'"));
    target.locationView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755195, "field 'tvLocation'"), 2131755195, "field 'tvLocation'"));
    target.levelView = ((AnyTextView)finder.castView((View)finder.findRequiredView(source, 2131755193, "field 'tvLevel'"), 2131755193, "field 'tvLevel'"));
    target.ageView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755194, "field 'tvAge'"), 2131755194, "field 'tvAge'"));
    target.introView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755196, "field 'tvIntro'"), 2131755196, "field 'tvIntro'"));
    target.coinView = ((AnyTextView)finder.castView((View)finder.findRequiredView(source, 2131755116, "field 'tvCoin'"), 2131755116, "field 'tvCoin'"));
    target.distanceView = ((AnyTextView)finder.castView((View)finder.findRequiredView(source, 2131755115, "field 'tvDistance'"), 2131755115, "field 'tvDistance'"));
    target.timeView = ((AnyTextView)finder.castView((View)finder.findRequiredView(source, 2131755114, "field 'tvTime'"), 2131755114, "field 'tvTime'"));
    target.logoutView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755202, "field 'tvLogout'"), 2131755202, "field 'tvLogout'"));
    // `achievementLayout` receives one inflated row per achievement, and `achievementFrontLayout`
    // is the header moved by the activity's scroll handler.
    target.achievementLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131755201, "field 'llAchievement'"), 2131755201, "field 'llAchievement'"));
    target.achievementFrontLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131755203, "field 'llAchievementFront'"), 2131755203, "field 'llAchievementFront'"));
    target.achievementTitleView = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131755200, "field 'tvAchievement'"), 2131755200, "field 'tvAchievement'"));
    // The two grade layouts both open the record screen when tapped.
    target.gradeTopLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131755198, "field 'llUserGradeTop'"), 2131755198, "field 'llUserGradeTop'"));
    target.gradeBottomLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131755199, "field 'llUserGradeBottom'"), 2131755199, "field 'llUserGradeBottom'"));
  }
  
  /**
   * Clears all sixteen references. Any scroll or layout callback still running on the activity
   * would then hit a null field.
   */
  public void reset(T target)
  {
    target.scrollView = null;
    target.avatarView = null;
    target.nicknameView = null;
    target.locationView = null;
    target.levelView = null;
    target.ageView = null;
    target.introView = null;
    target.coinView = null;
    target.distanceView = null;
    target.timeView = null;
    target.logoutView = null;
    target.achievementLayout = null;
    target.achievementFrontLayout = null;
    target.achievementTitleView = null;
    target.gradeTopLayout = null;
    target.gradeBottomLayout = null;
  }
}
