package com.ixvofen.orun.ui.adapter;

/**
 * Receives the tapped adapter position, while selectedPosition still holds the previous selection.
 */
public interface ChatAvatarListAdapter$OnAvatarClickListener{
        public void onAvatarClick(int position);
    }
