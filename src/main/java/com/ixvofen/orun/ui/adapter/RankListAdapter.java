/*
 * Backs a list widget of ranked users, where each row shows an avatar, nickname, 1-based rank
 * number and a distance in kilometers. Rows are recycled through a ViewHolder kept in the view's
 * tag. Because of that, every per-row visual property, including the highlight colours, is reset
 * on each getView call. The row whose user id matches the logged-in user from ORunApplication gets
 * its own background and white text. Inflation and resource lookups use the application instance
 * as context.
 */
package com.ixvofen.orun.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.UserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class RankListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<UserModel> users;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    /**
     * Non-static holder bound by ButterKnife. tvDistance is marked optional, so a layout without
     * that id leaves it null instead of failing the injection.
     */
    public class ViewHolder {
        @InjectView(R.id.ivAvatar)
        public CircleImageView ivAvatar;
        @InjectView(R.id.tvNickname)
        public AnyTextView tvNickname;
        @InjectView(R.id.tvStatus)
        public AnyTextView tvStatus;

        @Optional
        @InjectView(R.id.tvDistance)
        public TextView tvDistance;
        @InjectView(R.id.ivRunning)
        public ImageView ivRunning;

        @InjectView(R.id.tvRank)
        public TextView tvRank;
        @InjectView(R.id.ivRank)
        public ImageView ivRank;
        @InjectView(R.id.rlRank)
        public RelativeLayout rlRank;
        @InjectView(R.id.rl_main)
        public RelativeLayout rl_main;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Keeps the caller's list itself; every adapter call reads it, so later changes need
     * notifyDataSetChanged to show.
     */
    public RankListAdapter(List<UserModel> users) {
        initImageLoader();
        this.users = users;

        context = ORunApplication.getInstance();
        inflater = LayoutInflater.from(context);
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R
                .mipmap.ic_launcher).showImageForEmptyUri
                (R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory
                        (true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap
                .Config.ARGB_8888).build();

    }

    /**
     * Returns the same list instance the adapter reads from.
     */
    public List<UserModel> getUsers() {
        return users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they do not stay with a user when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        UserModel model = users.get(position);
        ViewHolder holder;
        // A new row is inflated and tagged only when no recycled view is given; otherwise the
        // holder stored in its tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.item_rank_list_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        imageLoader.displayImage("https://api.service.example/media/show_avatar/" + model.getUser_id() + "/60/60",
                holder.ivAvatar, displayOptions);
        holder.tvNickname.setText(model.getNickname());
        DecimalFormat f = new DecimalFormat("##.000");
        float location;
        // Shows the larger of the current and last location. For example, location 800 with
        // lastLocation 2500 gives 2500.
        if (model.getLocation() >= model.getLastLocation()) {
            location = model.getLocation();
        } else {
            location = model.getLastLocation();
        }
        // "##.000" drops the leading zero for values below 1, so it is prepended by hand
        if (location / 1000f >= 1) {
            holder.tvStatus.setText(f.format(location / 1000) + " km");
        } else {
            holder.tvStatus.setText("0" + f.format(location / 1000) + " km");
        }

        // Net effect of these calls: the rank container is visible, the rank image is hidden and
        // the rank text is shown.
        holder.rlRank.setVisibility(View.VISIBLE);
        holder.ivRank.setVisibility(View.GONE);
        holder.tvRank.setVisibility(View.GONE);
        holder.ivRank.setVisibility(View.GONE);
        holder.tvRank
                .setVisibility(View.VISIBLE);
        // Position 0 shows rank "1".
        holder.tvRank.setText("" + (position + 1));

        // Both branches set the background and all three text colours because a recycled row may
        // still carry the other style.
        if (model.getUser_id() == ORunApplication.getCurrentUserId()) {
            holder.rl_main.setBackgroundResource(R.drawable.bg_user_rank_item);

            holder.tvRank.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvNickname.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.rl_main
                    .setBackgroundResource(R.drawable.bg_rank_item);
            holder.tvRank.setTextColor(context.getResources().getColor(R.color
                    .provinceText));
            holder.tvNickname.setTextColor(context.getResources().getColor(R.color.provinceText));
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.provinceText));
        }
        return view;
    }

}
