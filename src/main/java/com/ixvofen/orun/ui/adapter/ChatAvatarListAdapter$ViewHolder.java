package com.ixvofen.orun.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Stored in the row's tag so a recycled row skips the lookups. The injector fills avatar and
 * redPoint.
 */
public class ChatAvatarListAdapter$ViewHolder {
        final ChatAvatarListAdapter adapter;
        CircleImageView avatar;
        ImageView redPoint;
        public ChatAvatarListAdapter$ViewHolder(ChatAvatarListAdapter adapter, View view) {
            this.adapter = adapter;
            ButterKnife.inject(this, view);
        }
    }
