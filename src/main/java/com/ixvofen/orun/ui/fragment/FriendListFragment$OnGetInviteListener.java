package com.ixvofen.orun.ui.fragment;

public abstract interface FriendListFragment$OnGetInviteListener
{
  public abstract void onGetInvite();
}
