/*
 * Binds each AccountModel in a list to one row inflated from item_running_friend, reusing rows
 * through a ViewHolder kept in the view tag. What a row shows depends on displayMode, fixed at
 * construction: mode 0 shows distance and a running figure, 1 the intro text, 2 a label with
 * distance, 3 a ranked total in km, and 6 a share of totalContribution. setAccounts swaps the list
 * and redraws, while setTotalContribution only stores the total and does not notify. Avatars load
 * through the shared ImageLoader with options built once in the constructor.
 */
package com.ixvofen.orun.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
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
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.DistanceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    /**
     * The caller's list reference is kept as is; getAccounts hands back that same list and
     * setAccounts replaces it.
     */
    private List<AccountModel> accounts = null;
    private LayoutInflater inflater = null;


    // 保存当前显示的方式
    private int displayMode;

    /**
     * Denominator for the mode 6 percentages; zero makes every row show the no-collection text.
     */
    private long totalContribution;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private Context context;

    public FriendListAdapter(List<AccountModel> accounts, int displayMode){
        initImageLoader();
        this.accounts = accounts;
        // Rows are inflated and strings resolved with the application context, not the hosting
        // list's context.
        this.context = ORunApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
    }

    /**
     * The loading, empty-URI and failure cases all show the same default drawable, and images are
     * cached in memory and on disk.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_default)
                .showImageForEmptyUri(R.drawable.img_loading_default)
                .showImageOnFail(R.drawable.img_loading_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public List<AccountModel> getAccounts() {
        return accounts;
    }

    public void setTotalContribution(long totalContribution){
        this.totalContribution = totalContribution;
    }


    public void setAccounts(List<AccountModel> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }



    // Starts the running animation of an online friend's row once the row is on screen.
    private final View.OnAttachStateChangeListener runningStarter = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ((AnimationDrawable) v.getBackground()).start();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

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
        // The id is only the position, so it does not follow an account when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AccountModel accountModel = accounts.get(position);
        AppLogger.logDebug("AccountModel String : " + accountModel.toString());
        // 获得 ViewHolder
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null root drops the layout parameters declared on the row's root
            // element.
            convertView = inflater.inflate(R.layout.item_running_friend, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar URL embeds the avatar field and a 60 by 60 size; this request runs in every
        // mode.
        imageLoader.displayImage("https://media.example/media/show_image/" + accountModel.avatar + "/60/60", holder.avatar, displayOptions);

        holder.nickname.setText(accountModel.getNickname());
        // A reused row keeps the visibility, text and colours set by whichever mode last bound it,
        // so each case sets only the fields it shows.
        switch (displayMode) {
            case 0:
                holder.status.setVisibility(View.GONE);
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(DistanceUtils.formatDistance(accountModel.getDistance()));
                holder.running.setVisibility(View.VISIBLE);
                if (accountModel.isOnline()) {
                    // The cast requires ivRunning's background to be an AnimationDrawable. The
                    // animation starts only once the view is attached to a window.
                    // A row bound again keeps one listener, and no still figure over the animation.
                    holder.running.setImageDrawable(null);
                    holder.running.removeOnAttachStateChangeListener(runningStarter);
                    holder.running.addOnAttachStateChangeListener(runningStarter);
                } else {
                    // Removing the listener stops a later attach from starting the animation on an
                    // offline row, and the still figure covers the background.
                    holder.running.removeOnAttachStateChangeListener(runningStarter);
                    holder.running.setImageResource(R.drawable.activity_running_people_20);
                }

                break;
            case 1:
                // This second request targets the same ImageView with a URL built from the account
                // id, so in mode 1 its image is the one that ends up shown.
                imageLoader.displayImage("https://media.example/media/show_avatar/" + accountModel.getId() + "/60/60", holder.avatar, displayOptions);
                holder.status.setText(TextUtils.isEmpty(accountModel.getIntro()) ? context.getString(R.string.user_signature_empty) : accountModel.getIntro());
                break;
            case 2:
                holder.status.setText(context.getString(R.string.user_leg_length));
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(DistanceUtils.formatDistance(accountModel.getDistance()));
                break;
            case 3:
                // 豪气干云的上街跑，显示他们的里程数
                DecimalFormat df = new DecimalFormat("##.00");
                // The total is divided by 1000 to get km. For 1500 the format "##.00" gives "1.50
                // km". Below 1 km the pattern writes no integer digit, so 500 gives ".50" and the
                // leading "0" makes "0.50 km".
                if (accountModel.getTotal() / 1000f >= 1) {
                    holder.status.setText(df.format(accountModel.getTotal() / 1000f) + " km");
                } else {
                    holder.status.setText("0" + df.format(accountModel.getTotal() / 1000f) + " km");
                }
                // Both rank views are hidden first, so a reused row shows only the one chosen
                // below.
                holder.rankLayout.setVisibility(View.VISIBLE);
                holder.rankIcon.setVisibility(View.GONE);
                holder.rank.setVisibility(View.GONE);
                // Positions 0 to 2 get the first, second and third icons. Later rows show a
                // number: position 3 gives 3+1 = 4, evaluated before the string concatenation, so
                // the text is "4".
                if (position == 0) {
                    holder.rankIcon.setImageResource(R.drawable.rank_first);
                    holder.rankIcon.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    holder.rankIcon.setImageResource(R.drawable.rank_second);
                    holder.rankIcon.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    holder.rankIcon.setImageResource(R.drawable.rank_third);
                    holder.rankIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.rankIcon.setVisibility(View.GONE);
                    holder.rank.setVisibility(View.VISIBLE);
                    holder.rank.setText(position+1+"");
                }
                // The current user's row gets the highlighted background and white text. The else
                // branch sets the normal background and text colour so that a reused row loses the
                // highlight.
                if(accountModel.getUser_id() == ORunApplication.getCurrentUserId()){
                    holder.mainLayout.setBackgroundResource(R.drawable.selector_timeline_item_handsome_boy);
                    holder.rank.setTextColor(context.getResources().getColor(R.color.white));
                    holder.nickname.setTextColor(context.getResources().getColor(R.color.white));
                    holder.status.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    holder.mainLayout.setBackgroundResource(R.drawable.bg_timeline_list_handsome_normal);
                    holder.rank.setTextColor(context.getResources().getColor(R.color.color_text));
                    holder.nickname.setTextColor(context.getResources().getColor(R.color.color_text));
                    holder.status.setTextColor(context.getResources().getColor(R.color.color_text));
                }
                break;
            case 6:
                DecimalFormat percentFormat = new DecimalFormat("##.000");
                // Checking both values for zero skips the division when the total is 0, and sends
                // accounts with no contribution to the no-collection text.
                if (totalContribution != 0 && accountModel.getContribution() != 0) {
                    // For example, 25 of 1000 gives 2.5, formatted as "2.500%". 5 of 1000 gives
                    // 0.5, which the pattern writes as ".500", so the "0" prefix makes "0.500%".
                    double progress = (accountModel.getContribution() / (double) totalContribution) * 100;
                    String value = "";
                    if (progress >= 1) {
                        value = percentFormat.format(progress) + "%";
                    } else {
                        value = "0" + percentFormat.format(progress) + "%";
                    }
                    holder.status.setText(value);
                } else {
                    holder.status.setText(context.getString(R.string.user_no_collection));
                }
                break;
        }
        return convertView;
    }

    /**
     * ButterKnife fills the fields from the row's view ids. Only distance is marked optional, so
     * it may be null in a layout without tvDistance.
     */
    public class ViewHolder {

        @InjectView(R.id.ivAvatar)
        public CircleImageView avatar;
        @InjectView(R.id.tvNickname)
        public AnyTextView nickname;
        @InjectView(R.id.tvStatus)
        public AnyTextView status;
        // 部分布局中没有距离控件
        @Optional
        @InjectView(R.id.tvDistance)
        public TextView distance;
        @InjectView(R.id.ivRunning)
        public ImageView running;
        @InjectView(R.id.tvRank)
        public TextView rank;
        @InjectView(R.id.ivRank)
        public ImageView rankIcon;
        @InjectView(R.id.rlRank)
        public RelativeLayout rankLayout;
        @InjectView(R.id.rl_main)
        public RelativeLayout mainLayout;

        ViewHolder(View view) {
            // Binds every annotated field against this row's view tree; a required id missing from
            // the layout makes injection fail.
            ButterKnife.inject(this, view);
        }

    }
}
