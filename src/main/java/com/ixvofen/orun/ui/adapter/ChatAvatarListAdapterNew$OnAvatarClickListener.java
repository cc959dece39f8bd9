package com.ixvofen.orun.ui.adapter;

/**
 * Called with the tapped position while selectedPosition still holds the previous one.
 */
public interface ChatAvatarListAdapterNew$OnAvatarClickListener {
        public void onAvatarClick(int position);
    }
