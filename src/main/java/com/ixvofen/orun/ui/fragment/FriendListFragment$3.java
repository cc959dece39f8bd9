package com.ixvofen.orun.ui.fragment;

import android.view.View;

import com.ixvofen.orun.model.AccountModel;

import me.drakeet.materialdialog.MaterialDialog;

class FriendListFragment$3 implements View.OnClickListener
{
    final FriendListFragment fragment;
    final MaterialDialog dialog;
    final AccountModel model;

    FriendListFragment$3(FriendListFragment fragment, MaterialDialog dialog, AccountModel model)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.model = model;
    }

    @Override
    public void onClick(View view)
    {
        this.dialog.dismiss();
      FriendListFragment.requestFriendAction(this.fragment, "https://api.run-service.example/user/reject_friend", this.model);
    }
  }
