package com.ixvofen.orun.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView counterpart of ChatAvatarListAdapter with the same selection and unread rules. The
 * selection starts at the first entry.
 */
public class ChatAvatarListAdapterNew extends RecyclerView.Adapter<ChatAvatarListAdapterNew.ViewHolder> {

    OnAvatarClickListener listener;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    int selectedPosition = 0;
    private List<AccountModel> accounts = new ArrayList<>();
    private Context context;

    public ChatAvatarListAdapterNew(Context context, List<AccountModel> accounts) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes show up on the next bind.
        this.accounts = accounts;
        initLoader();
    }

    private void initLoader() {

        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar_round)
                .showImageForEmptyUri(R.mipmap.avatar_round)
                .showImageOnFail(R.mipmap.avatar_round)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * These overrides only forward to the named public methods below.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        recycleHolder(holder);
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    public void recycleHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        imageLoader.displayImage("https://avatar-api.example/media/show_avatar/" + accounts.get(position).getFriendId() + "/60/60",
                holder.avatar, displayOptions);
        // The red point is hidden first and then set again below from the unread count.
        holder.redPoint.setVisibility(View.GONE);

        // The selected entry's unread count is zeroed before the check below, so it never shows a
        // red point.
        if (position == selectedPosition) {
            holder.avatar.setBorderColor(context.getResources().getColor(R.color.avatar_border_selected));
            accounts.get(position).setUnread(0);
        }
        else {
            holder.avatar.setBorderColor(context.getResources().getColor(R.color.avatar_border_normal));
        }

        if (accounts.get(position).getUnread() > 0)
            holder.redPoint.setVisibility(View.VISIBLE);
        else
            holder.redPoint.setVisibility(View.GONE);
        imageLoader.displayImage("https://avatar-api.example/media/show_avatar/" + accounts.get(position).getFriendId() + "/60/60",
                holder.avatar, displayOptions);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps change nothing. Otherwise the listener sees the old
                // selection before it moves to this position.
                if (listener != null) {
                    listener.onAvatarClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });



    }
    /**
     * Replaces the list by reference. It must not be null, because getItemCount and bindHolder call size()
     * and get() on it.
     */
    public void setAccounts(List<AccountModel> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows from the list held by reference, after the caller has changed it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    public ViewHolder createHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent but not attached, so the row takes its layout params from
        // the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_avatar, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Called with the tapped position while selectedPosition still holds the previous one.
     */
    public interface OnAvatarClickListener {
        public void onAvatarClick(int position);
    }

    /**
     * The injector fills the fields when the holder is constructed, so bindHolder can use them at
     * once.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        ImageView redPoint;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
