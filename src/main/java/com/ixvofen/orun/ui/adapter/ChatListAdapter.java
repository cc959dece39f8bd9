package com.ixvofen.orun.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.ChatModel;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.SettingHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Chat message list. Messages sent by the logged-in user use a second row layout.
 */
public class ChatListAdapter extends BaseAdapter {

    private List<ChatModel> chats;
    private AccountModel account;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;

    public ChatListAdapter(List<ChatModel> chats, AccountModel account) {
        initDisplay();
        this.chats = chats;
        this.account = account;
        inflater = LayoutInflater.from(ORunApplication.getInstance());
    }

    private void initDisplay() {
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

    public List<ChatModel> getChats() {
        return chats;
    }

    public void setChats(List<ChatModel> chats, AccountModel account) {
        this.chats = chats;
        this.account = account;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two row types: 0 for the partner's messages and 1 for the user's own.
        // getItemViewType must stay within 0 to 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The user id is read from settings on every call, with a default of 0. With no stored id,
        // only messages whose from_user is 0 count as the user's own.
        int userId = SettingHelper.getInt(ORunApplication.getInstance(), "user_id", 0);
        return chats.get(position).from_user == userId ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // ListView recycles views per type, so a recycled view already has the right layout.
            // Only new views choose between the two.
            if (getItemViewType(position) == 0) {
                view = inflater.inflate(R.layout.item_chat_from, null);
            } else {
                view = inflater.inflate(R.layout.item_chat_to, null);
            }
            holder = new ViewHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ChatModel chatModel = chats.get(position);
        AppLogger.logDebug("chatModel string : " + chatModel.toString());
        imageLoader.displayImage("https://avatar-api.example/media/show_avatar/" + chatModel.from_user + "/60/60",
                holder.avatar, displayOptions);
        holder.content.setText(chatModel.content);
        int userId = SettingHelper.getInt(ORunApplication.getInstance(), "user_id", 0);
        AccountModel selfAccount = AccountDBTask.loadAccount();
        // With no partner account, every row shows the fixed placeholder nickname, including the
        // user's own messages.
        if (account != null) {
            // Own messages take the nickname from the stored account, and the partner's messages
            // take it from the partner account.
            if (chatModel.from_user == userId) {
                holder.nickname.setText(selfAccount.getNickname());
            } else {
                holder.nickname.setText(account.getNickname());
            }
        } else {
            holder.nickname.setText("昵称");
        }
        // Each bind creates a fresh listener that carries this message's sender id.
        holder.avatar.setOnClickListener(new OnAvatarClickListener(this, chatModel.from_user));
        return view;
    }

    /**
     * Opens the user info screen for the sender whose avatar was tapped, passing the sender's id as
     * "user_id".
     */
    static class OnAvatarClickListener implements View.OnClickListener {
        final ChatListAdapter adapter;
        private int userId;
        OnAvatarClickListener(ChatListAdapter adapter, int userId) {
            this.adapter = adapter;
            this.userId = userId;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ORunApplication.getInstance(), UserInfoSettingActivity.class);
            intent.putExtra("user_id", userId);
            // The activity is started from the application context, not an activity. Android
            // requires the new task flag in that case, otherwise startActivity fails.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ORunApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * One holder per row view, stored in its tag. The injector fills the fields on construction.
     */
    public static class ViewHolder {
        final ChatListAdapter adapter;
        CircleImageView avatar;
        TextView nickname;
        TextView content;
        public ViewHolder(ChatListAdapter adapter, View view) {
            this.adapter = adapter;
            ButterKnife.inject(this, view);
        }
    }
}
