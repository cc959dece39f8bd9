package com.ixvofen.orun.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Avatar strip of chat partners. The entry at selectedPosition gets the highlight border and has
 * its unread count cleared.
 */
public class ChatAvatarListAdapter extends BaseAdapter {

    private List<AccountModel> accounts;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    OnAvatarClickListener listener;

    int selectedPosition;

    public ChatAvatarListAdapter(Context context, List<AccountModel> accounts) {
        this.context = context;
        this.accounts = accounts;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().build();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }



    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_avatar, null);
            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

       if (position == selectedPosition) {
           holder.avatar.setBorderColor(context.getResources().getColor(R.color.avatar_border_selected));
           // The selected entry's unread count is zeroed during binding, so its red point below is
           // always hidden.
           accounts.get(position).setUnread(0);
           notifyDataSetChanged();
       }
        else {
           holder.avatar.setBorderColor(context.getResources().getColor(R.color.avatar_border_normal));
       }

        // This must run after the selection check, so that a count cleared just above hides the
        // red point.
        if (accounts.get(position).getUnread() > 0)
            holder.redPoint.setVisibility(View.VISIBLE);
        else
            holder.redPoint.setVisibility(View.GONE);
        // The avatar path ends in the friend id and a 60 by 60 size, for example
        // "/show_avatar/42/60/60" for id 42.
        imageLoader.displayImage("https://avatar-api.example/media/show_avatar/" + accounts.get(position).getFriendId() + "/60/60",
                     holder.avatar, displayOptions);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing and the selection never moves.
                if (listener != null) {
                    listener.onAvatarClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the tapped adapter position, while selectedPosition still holds the previous selection.
     */
    public interface OnAvatarClickListener{
        public void onAvatarClick(int position);
    }

    /**
     * Stored in the row's tag so a recycled row skips the lookups. The injector fills avatar and
     * redPoint.
     */
    public static class ViewHolder {
        final ChatAvatarListAdapter adapter;
        CircleImageView avatar;
        ImageView redPoint;
        public ViewHolder(ChatAvatarListAdapter adapter, View view) {
            this.adapter = adapter;
            ButterKnife.inject(this, view);
        }
    }
}
