package com.ixvofen.orun.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One holder per row view, stored in its tag. The injector fills the fields on construction.
 */
public class ChatListAdapter$ViewHolder {
        final ChatListAdapter adapter;
        CircleImageView avatar;
        TextView nickname;
        TextView content;
        public ChatListAdapter$ViewHolder(ChatListAdapter adapter, View view) {
            this.adapter = adapter;
            ButterKnife.inject(this, view);
        }
    }
