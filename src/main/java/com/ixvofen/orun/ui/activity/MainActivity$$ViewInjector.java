/*
 * Binds the activity's view fields to views found in a layout source, and clears them again.
 * inject looks up each view by its numeric id through the given finder, requires that the view
 * exist, casts it to the field's declared type and assigns it straight into the target's
 * package-visible fields. reset sets the same fields back to null. Both methods cover the same set
 * of fields, so a field added to one must also be added to the other, or reset would keep a
 * reference to the old view.
 */
package com.ixvofen.orun.ui.activity;

import butterknife.ButterKnife;

import com.ctrlplusz.anytextview.AnyTextView;

/**
 * The class is generic over any MainActivity subtype, so one injector serves the activity and its
 * subclasses. It writes the fields directly, which only works because it sits in the activity's
 * package and the fields are not private.
 */
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Each line repeats the same two steps with one id. findRequiredView fails if no view has that
    // id, and castView converts the view to the field's type, failing if it is of another class.
    // The quoted label only names the field in those failure messages.
    target.tvTime = (AnyTextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755114, "field 'tvTime'"), 2131755114, "field 'tvTime'");
    target.tvCoin = (AnyTextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755116, "field 'tvCoin'"), 2131755116, "field 'tvCoin'");
    target.tvRank = (AnyTextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755118, "field 'tvRank'"), 2131755118, "field 'tvRank'");
    target.ivCoin = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755123, "field 'ivCoin'"), 2131755123, "field 'ivCoin'");
    target.tvCoinUp = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755133, "field 'tvCoinUp'"), 2131755133, "field 'tvCoinUp'");
    target.tvSpeed = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755120, "field 'tvSpeed'"), 2131755120, "field 'tvSpeed'");
    target.preview = (android.view.SurfaceView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755136, "field 'preview'"), 2131755136, "field 'preview'");
    target.tvDebug = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755134, "field 'tvDebug'"), 2131755134, "field 'tvDebug'");
    target.ivMenu = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755127, "field 'ivMenu'"), 2131755127, "field 'ivMenu'");
    // This label names a different field than the one assigned. Only the left-hand side decides
    // which field receives the view, so the binding itself is unaffected.
    target.ivFaceDetect = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755128, "field 'ivMenuFaceDetect'"), 2131755128, "field 'ivMenuFaceDetect'");
    target.ivSound = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755129, "field 'ivMenuSound'"), 2131755129, "field 'ivMenuSound'");
    target.llRank = (android.widget.LinearLayout) finder.castView((android.view.View) finder.findRequiredView(source, 2131755117, "field 'llRannk'"), 2131755117, "field 'llRannk'");
    target.llAvatar = (android.widget.LinearLayout) finder.castView((android.view.View) finder.findRequiredView(source, 2131755122, "field 'llAvatar'"), 2131755122, "field 'llAvatar'");
    target.tvName = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755125, "field 'tvName'"), 2131755125, "field 'tvName'");
    // The circular image view and the app's custom views are cast to their exact classes, so the
    // layout must declare those classes, or subclasses of them, at these ids.
    target.ivAvatar = (de.hdodenhof.circleimageview.CircleImageView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755124, "field 'ivAvatar'"), 2131755124, "field 'ivAvatar'");
    target.runFootView = (com.ixvofen.orun.ui.view.RunFootView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755126, "field 'footView'"), 2131755126, "field 'footView'");
    target.mainRoot = (android.widget.RelativeLayout) finder.castView((android.view.View) finder.findRequiredView(source, 2131755106, "field 'mainRoot'"), 2131755106, "field 'mainRoot'");
    target.tvTrackLength = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755307, "field 'tvTrackLength'"), 2131755307, "field 'tvTrackLength'");
    target.tvLap = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755309, "field 'tvLap'"), 2131755309, "field 'tvLap'");
    target.tvGoal = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755310, "field 'tvGoal'"), 2131755310, "field 'tvGoal'");
    target.ivTempImage = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755138, "field 'ivTempImage'"), 2131755138, "field 'ivTempImage'");
    target.frameLayout = (android.widget.FrameLayout) finder.castView((android.view.View) finder.findRequiredView(source, 2131755135, "field 'frameLayout'"), 2131755135, "field 'frameLayout'");
    target.rlRadar = (android.widget.RelativeLayout) finder.castView((android.view.View) finder.findRequiredView(source, 2131755108, "field 'rlRadar'"), 2131755108, "field 'rlRadar'");
    target.radarView = (com.ixvofen.orun.ui.view.RadarView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755109, "field 'radarView'"), 2131755109, "field 'radarView'");
    target.llBackground = (android.widget.LinearLayout) finder.castView((android.view.View) finder.findRequiredView(source, 2131755107, "field 'llBackground'"), 2131755107, "field 'llBackground'");
    target.floatCloudView = (com.ixvofen.orun.ui.view.FloatCloudView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755111, "field 'floatCloudView'"), 2131755111, "field 'floatCloudView'");
    target.blurringView = (com.fivehundredpx.android.blur.BlurringView) finder.castView((android.view.View) finder.findRequiredView(source, 2131755139, "field 'blurringView'"), 2131755139, "field 'blurringView'");
  }

  /**
   * Clears every field that inject set, in the same set, so the activity stops holding the old
   * view tree. It does nothing else: no listener set on these views is removed here.
   */
  public void reset(T target) {
    target.tvTime = null;
    target.tvCoin = null;
    target.tvRank = null;
    target.ivCoin = null;
    target.tvCoinUp = null;
    target.tvSpeed = null;
    target.preview = null;
    target.tvDebug = null;
    target.ivMenu = null;
    target.ivFaceDetect = null;
    target.ivSound = null;
    target.llRank = null;
    target.llAvatar = null;
    target.tvName = null;
    target.ivAvatar = null;
    target.runFootView = null;
    target.mainRoot = null;
    target.tvTrackLength = null;
    target.tvLap = null;
    target.tvGoal = null;
    target.ivTempImage = null;
    target.frameLayout = null;
    target.rlRadar = null;
    target.radarView = null;
    target.llBackground = null;
    target.floatCloudView = null;
    target.blurringView = null;
  }
}
