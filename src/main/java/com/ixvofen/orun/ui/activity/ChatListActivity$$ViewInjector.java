/*
 * Binds the five view fields of ChatListActivity to views found in the given source, cast to their
 * declared types; reset sets them all back to null.
 */
package com.ixvofen.orun.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.ixvofen.orun.ui.view.SendCommentButton;

public class ChatListActivity$$ViewInjector<T extends ChatListActivity>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // findRequiredView fails with an exception naming the field if the view is absent, so every
    // one of these views must exist in the layout.
    target.rvAvatars = ((RecyclerView)finder.castView((View)finder.findRequiredView(source, 2131755090, "field 'rvAvatars'"), 2131755090, "field 'rvAvatars'"));
    target.lvChat = ((ListView)finder.castView((View)finder.findRequiredView(source, 2131755091, "field 'lvChat'"), 2131755091, "field 'lvChat'"));
    target.etInput = ((EditText)finder.castView((View)finder.findRequiredView(source, 2131755093, "field 'etInput'"), 2131755093, "field 'etInput'"));
    target.btSend = ((SendCommentButton)finder.castView((View)finder.findRequiredView(source, 2131755094, "field 'btSend'"), 2131755094, "field 'btSend'"));
    target.llInput = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131755092, "field 'llInput'"), 2131755092, "field 'llInput'"));
  }
  
  /**
   * Clearing the fields stops the target from holding references to its views.
   */
  public void reset(T target)
  {
    target.rvAvatars = null;
    target.lvChat = null;
    target.etInput = null;
    target.btSend = null;
    target.llInput = null;
  }
}
