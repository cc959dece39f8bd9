package com.ixvofen.orun.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The injector fills the fields when the holder is constructed, so bindHolder can use them at
 * once.
 */
public class ChatAvatarListAdapterNew$ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        ImageView redPoint;

        public ChatAvatarListAdapterNew$ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
