/*
 * Binds a list of users to avatar-only RecyclerView rows. Tapping an avatar fetches that user's
 * full account from the server and opens a profile dialog. The dialog's positive button depends on
 * whether the account's id matches a friend in the list loaded from the local database when the
 * adapter was built. Friends get a letter-writing dialog that posts the typed text, and anyone
 * else gets a confirmation dialog that posts a friend request. The requests run asynchronously and
 * report server messages or failures mostly through toasts. The image loader and display options
 * are set once in the constructor and shared by the row avatars and the dialog avatar.
 */
package com.ixvofen.orun.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

public class RankFinishListAdapter extends RecyclerView.Adapter<RankFinishListAdapter.ViewHolder> {
    /**
     * Used to build dialogs and toasts, so it must be able to host a dialog, such as an Activity
     * context.
     */
    Context context;
    /**
     * Backs the rows; the item count and click lookups read this list directly, so changes to it
     * need an adapter notification before they show.
     */
    List<UserModel> users;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Snapshot taken once in the constructor. Friend requests sent later do not update it, so the
     * dialog's button choice reflects the friend list as it was at construction.
     */
    private List<AccountModel> friends;

    public RankFinishListAdapter(Context context, List<UserModel> users) {
        this.context = context;
        this.users = users;
        this.friends = FriendListDBTask.loadFriends();
        initImageOptions();
    }

    /**
     * A match means some stored friend's user_id equals the fetched account's id. The result is
     * copied to a final local so the anonymous button callback can read it.
     */
    private void showFriendOptionsDialog(final AccountModel model) {
        boolean isFriend = false;
        for (AccountModel friend : this.friends) {
            if (friend.getUser_id() == model.getId()) {
                isFriend = true;
                break;
            }
        }
        final boolean alreadyFriend = isFriend;
        MaterialDialog dialog = new MaterialDialog.Builder(context).customView(R.layout.widget_friend_detail, true).positiveText(alreadyFriend ? R.string.send_letter : R.string.add_friend).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Friends go on to the letter dialog; anyone else goes to the add-friend
                // confirmation.
                if (alreadyFriend) {
                    showSendLetterDialog(model);
                } else {
                    showAddFriendDialog(model);
                }
            }
        }).show();
        dialog.show();
        // Fills the custom profile layout with the fetched account's fields.
        fillDialogView(model, dialog);
    }

    /**
     * Looks up each field in the custom view inflated from widget_friend_detail and fills it from
     * the account. Every id used here must exist in that layout with a matching view type, or the
     * lookup or cast fails.
     */
    private void fillDialogView(final AccountModel model, MaterialDialog dialog) {
        View root = dialog.getCustomView();

        CircleImageView avatarView = (CircleImageView) root.findViewById(R.id.civ_avatar);
        AnyTextView nicknameView = (AnyTextView) root.findViewById(R.id.tvNickname);
        AnyTextView timeView = (AnyTextView) root.findViewById(R.id.tv_time);
        AnyTextView contributionView = (AnyTextView) root.findViewById(R.id.tv_contribution);
        AnyTextView distanceView = (AnyTextView) root.findViewById(R.id.tv_distance);
        AnyTextView introView = (AnyTextView) root.findViewById(R.id.tv_intro);
        TextView cityView = (TextView) root.findViewById(R.id.tv_city);

        imageLoader.displayImage("https://api.service.example/media/show_avatar/" + model.getId() + "/60/60", avatarView, displayOptions);
        cityView.setText(model.city);
        nicknameView.setText(model.getNickname());
        // Contribution is shown as stored with a percent sign appended, e.g. 12 becomes "12%".
        contributionView.setText(model.getContribution() + "%");
        // "##.00" drops the leading zero for values below 1, so it is prepended by hand
        DecimalFormat f = new DecimalFormat("##.00");
        // Total time is divided by 3600 and labelled in hours. For example, 5400 gives "1.50",
        // while 1800 formats as ".50" and is shown as "0.50".
        if (model.getTotal_time() / 3600 < 1) {
            timeView.setText("0" + f.format((float) model.getTotal_time() / 3600) + context
                    .getString
                            (R.string
                                    .hour));
        } else {
            timeView.setText(f.format((float) model.getTotal_time() / 3600) + context.getString(R.string
                    .hour));
        }
        // Distance is divided by 1000 and labelled in kilometers. For example, 2500 gives "2.50",
        // while 750 formats as ".75" and is shown as "0.75".
        if (model.getTotal_distance() / 1000f < 1) {
            distanceView.setText("0" + f.format(model.getTotal_distance() / 1000f) + context
                    .getString(R.string
                            .kilometers));
        } else {
            distanceView.setText(f.format(model.getTotal_distance() / 1000f) + context.getString(R.string
                    .kilometers));
        }
        introView.setText(model.getIntro());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == DialogInterface.BUTTON_POSITIVE) {
                    showSendLetterDialog(model);
                    Toast.makeText(context, "sdfasdfasd", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves every key event to the dialog's default handling.
                return false;
            }
        });

    }

    /**
     * Posts the letter text with the account id as friend_id through the client from
     * BaseAsyncClient. On success, the server's msg field is shown as a toast.
     */
    private void sendLetter(String content, AccountModel model) {
        AsyncHttpClient httpClient = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("friend_id", "" + model.getId());
        params.put("content", content);
        httpClient.post("https://api.service.example/user/send_letter", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    JSONObject object = new JSONObject(content);
                    Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The input callback does nothing. The typed text is read from the edit field only when the
     * confirm button is pressed.
     */
    private void showSendLetterDialog(final AccountModel model) {
        new MaterialDialog.Builder(context).title(context.getString(R.string.rank_finish_letter_hint)).positiveText(R
                .string.confirm).negativeText(R.string.cancel).inputType
                (InputType.TYPE_CLASS_TEXT)
                .input(context.getString(R.string.letter_hint), "", new MaterialDialog.InputCallback() {

                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                }).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                try {
                    // Blank input only shows a toast and sends nothing. The null-pointer catch
                    // treats a dialog without an input field the same way.
                    if (TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                        Toast.makeText(context, context.getString(R.string.letter_empty), Toast
                                .LENGTH_SHORT)
                                .show();
                    } else {
                        // super.onPositive runs only for non-empty input, just before the request
                        // is sent.
                        super.onPositive(dialog);
                        sendLetter(dialog.getInputEditText().getText().toString(), model);
                    }
                } catch (NullPointerException e) {
                    Toast.makeText(context, context.getString(R.string.letter_empty), Toast
                            .LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        }).show();
    }

    /**
     * Posts the tapped row's user id to fetch the full account. On success, the text of the
     * response's data field is mapped onto AccountModel with Gson and passed to
     * showFriendOptionsDialog. Unlike the other requests, it builds a fresh AsyncHttpClient
     * instead of using the BaseAsyncClient one.
     */
    private void fetchUserInfo(int userId) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userId);
        httpClient.post("https://api.service.example/user/get_info", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.e("UserInfo", "content : " + content);
                    JSONObject object = new JSONObject(content);
                    Gson gson = new Gson();
                    AccountModel user = gson.fromJson(object.getString("data"), AccountModel.class);
                    showFriendOptionsDialog(user);

                } catch (UnsupportedEncodingException | JSONException e) {
                    // A bad encoding, a non-JSON body or a missing data field all show the same
                    // failure toast, and no dialog opens.
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.get_userinfo_fail), Toast
                            .LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

                Toast.makeText(context, context.getString(R.string.get_userinfo_fail), Toast
                                .LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Confirmation step before a friend request; only the confirm button sends it.
     */
    private void showAddFriendDialog(final AccountModel model) {
        new MaterialDialog.Builder(context).title(R.string.add_friend_title).content(R.string
                .add_friend_hint)
                .positiveText(R
                        .string
                        .confirm).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                addFriend(model.getId());
            }
        }).show();
    }

    /**
     * Options show the launcher icon while loading, for empty URIs and on failure, and cache
     * avatars in memory and on disk. This must run before any row is bound, which the constructor
     * guarantees.
     */
    private void initImageOptions() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R
                .mipmap.ic_launcher).showImageForEmptyUri
                (R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory
                        (true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap
                .Config.ARGB_8888).build();
    }

    /**
     * Sends a friend request with an empty ps field. The server's msg is toasted, but a malformed
     * response only prints a stack trace and shows no toast.
     */
    private void addFriend(int userId) {
        AsyncHttpClient httpClient = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userId);
        params.put("ps", "");
        httpClient.post("https://api.service.example/user/add_friend", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    try {
                        JSONObject object = new JSONObject(content);
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getString(R.string.request_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry in users.
        return users.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Rows show only the avatar; the red point is hidden on every bind.
     */
    public void bindItem(ViewHolder holder, final int position) {
        // This avatar URL is built from the row's user_id with no size suffix, unlike the one used
        // in the profile dialog.
        imageLoader.displayImage("https://api.service.example/media/show_avatar/" + users.get
                (position).getUser_id(), holder.ivAvatar, displayOptions);
        holder.ivRedPoint.setVisibility(View.GONE);
        // The click handler captures the bound position and looks the user up again when tapped,
        // so it uses whatever entry sits at that index at click time.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchUserInfo(users.get(position).getUser_id());
            }
        });
    }

    public ViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_finish_list, parent,
                false);
        return new ViewHolder(view);
    }

    /**
     * Static holder whose two views ButterKnife binds from item_rank_finish_list at construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.ivAvatar)
        CircleImageView ivAvatar;
        @InjectView(R.id.ivRedPoint)
        ImageView ivRedPoint;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
