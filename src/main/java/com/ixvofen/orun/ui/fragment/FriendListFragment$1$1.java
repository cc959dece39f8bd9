package com.ixvofen.orun.ui.fragment;

import com.ixvofen.orun.model.AccountModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class FriendListFragment$1$1 extends TypeToken<List<AccountModel>>
{
  final FriendListFragment$1 handler;

  FriendListFragment$1$1(FriendListFragment$1 handler)
  {
    this.handler = handler;
  }
}
