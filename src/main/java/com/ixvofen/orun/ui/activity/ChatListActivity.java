/*
 * Runs a one-to-one chat screen: a horizontal strip of friend avatars sits above the message list
 * for the selected friend and an input row. onResume fetches the friend list, which replaces
 * friendList, resets currentPosition to 0 and loads that friend's letters. Tapping an avatar loads
 * a different friend's letters into chatList and the chat adapter. Sending posts the letter and
 * appends it locally on success. NEW_LETTER events delivered through EventBus between onStart and
 * onStop either append to the open chat or flag the sender's avatar as unread. The views must be
 * injected by setContentView before any adapter is bound.
 */
package com.ixvofen.orun.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.ChatModel;
import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.ui.adapter.ChatAvatarListAdapterNew;
import com.ixvofen.orun.ui.adapter.ChatAvatarListAdapterNew.OnAvatarClickListener;
import com.ixvofen.orun.ui.adapter.ChatListAdapter;
import com.ixvofen.orun.ui.view.SendCommentButton;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements OnAvatarClickListener, SendCommentButton.OnSendClickListener {

    RecyclerView rvAvatars;

    ListView lvChat;

    EditText etInput;

    SendCommentButton btSend;

    LinearLayout llInput;

    /**
     * Index into friendList of the friend whose chat is shown; it is saved with the instance
     * state, but set back to 0 whenever a friend list arrives.
     */
    int currentPosition = 0;

    ChatListAdapter chatAdapter;
    ChatAvatarListAdapterNew avatarAdapter;

    /**
     * These start empty and are handed to the adapters in onCreate; network responses replace them
     * with new lists, which are then passed to the adapters again.
     */
    List<ChatModel> chatList = new ArrayList<>();
    List<AccountModel> friendList = new ArrayList<>();

    private void bindChatAdapter() {
        lvChat.setAdapter(chatAdapter);
    }

    private void bindSendListener() {
        btSend.setOnSendClickListener(this);
    }

    /**
     * Takes the text between the last dot and the '@' of toString, e.g.
     * "com.ixvofen.orun.ui.activity.ChatListActivity@1a2b" gives "ChatListActivity"; it throws if
     * toString contains no '@'.
     */
    private String getActivityName() {
        String name = this.toString();
        AppLogger.info("activity name : " + name.substring(name.lastIndexOf(".") + 1, name.indexOf("@")));
        return name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
    }


    private void initAvatarList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(rvAvatars.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvAvatars.setLayoutManager(layoutManager);
        rvAvatars.setAdapter(avatarAdapter);
        avatarAdapter.setOnAvatarClickListener(this);
    }

    /**
     * Hides the input row while there are no friends, which keeps onSendClickListener from
     * indexing an empty friendList.
     */
    final void updateInputVisibility() {
        if (this.friendList == null || this.friendList.size() == 0) {
            llInput.setVisibility(View.GONE);
        } else {
            llInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On empty input the send button shakes and no request is made.
     */
    private boolean checkInputNotEmpty() {
        boolean notEmpty;
        if (!TextUtils.isEmpty(this.etInput.getText())) {
            notEmpty = true;
        } else {
            notEmpty = false;

            this.btSend.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_x));
        }

        return notEmpty;
    }

    /**
     * Does nothing when offline. An empty friend list is detected by comparing the raw data text
     * with "[]", so an empty array written any other way takes the non-empty branch, where
     * loadLetters then returns at once.
     */
    private void loadFriendList() {
        if (Util.checkNetwork()) {
            BaseAsyncClient.getClient().post("https://server.example/user/get_letter_list", null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String content = new String(response, "UTF-8");
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("result")) {
                            if (!jsonObject.getString("data").equals("[]")) {
                                friendList = JSON.parseArray(jsonObject.getString("data"), AccountModel.class);
                                avatarAdapter.setAccounts(friendList);

                                // Loads the first page (start 0) of the first friend's letters;
                                // the position is passed explicitly, so setting currentPosition
                                // afterwards does not change which friend is requested.
                                loadLetters(0, 0);

                                currentPosition = 0;
                                AppLogger.logDebug(" ----- update adapter");
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.has_no_friend), Toast.LENGTH_SHORT).show();
                            }
                            updateInputVisibility();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.friend_list_error), Toast.LENGTH_SHORT).show();
                            updateInputVisibility();
                        }
                        AppLogger.info("Friend Chat List content : " + content);
                    } catch (UnsupportedEncodingException | org.json.JSONException e) {
                        e.printStackTrace();
                        updateInputVisibility();
                        Toast.makeText(getApplicationContext(), getString(R.string.friend_list_error), Toast.LENGTH_SHORT).show();
                    }
                }

                // Unlike the other error paths, this one leaves the input row's visibility
                // unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getApplicationContext(), getString(R.string.friend_list_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Requests up to 20 letters for friendList[position], beginning at offset start; callers here
     * always pass 0. Returns at once when there are no friends or no network.
     */
    private void loadLetters(final int position, int start) {
        if (friendList == null || friendList.size() == 0) return;
        if (Util.checkNetwork()) {
            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            params.put("friend_id", friendList.get(position).getFriendId() + "");
            params.put("limit", "20");
            params.put("start", start + "");
            client.post("https://server.example/user/get_letter", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String content = new String(response, "UTF-8");
                        AppLogger.info("Chat with Friend content : " + content);
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("result") && !jsonObject.getString("data").equals("[]")) {
                            chatList = JSON.parseArray(jsonObject.getString("data"), ChatModel.class);
                            // Reverses the order the server sent before display; e.g. a received
                            // [c, b, a] is shown as [a, b, c].
                            Collections.reverse(chatList);
                            chatAdapter.setChats(chatList, friendList.get(position));
                            setChatTitle(friendList.get(position).getNickname());
                            AppLogger.info("chatList string : " + chatList.toString());
                        } else {
                            // A successful but empty reply clears the chat for this friend instead
                            // of keeping the previous friend's messages.
                            if (jsonObject.getBoolean("result")) {
                                chatList = new ArrayList<>();
                                chatAdapter.setChats(chatList, friendList.get(position));
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.chat_get_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (UnsupportedEncodingException | org.json.JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.chat_get_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    updateInputVisibility();
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_get_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Requests the letters first and sets the title at once, so the title changes before the new
     * messages arrive; refresh redraws the avatar strip.
     */
    @Override
    public void onAvatarClick(final int position) {
        loadLetters(position, 0);
        currentPosition = position;
        setChatTitle(friendList.get(position).getNickname());
        avatarAdapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView injects the view fields, and the toolbar lookup needs the inflated
        // layout, so both come before the adapters are bound.
        setContentView(R.layout.activity_chatlist);
        setToolbarTitle(R.string.chat);
        // Registers this screen's class name as the application's channel; onDestroy clears it
        // with an empty string.
        ORunApplication.setChannel(getActivityName());
        // The chat adapter starts with no friend; loadLetters supplies one with its first result.
        chatAdapter = new ChatListAdapter(chatList, null);
        avatarAdapter = new ChatAvatarListAdapterNew(getApplicationContext(), friendList);
        initAvatarList();
        bindChatAdapter();
        bindSendListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new PushMessageModel(PushMessageModel.MESSAGE_TYPE.DISMISS_CHAT_BADGE));
        ORunApplication.setChannel("");
        super.onDestroy();
    }

    public void onEvent(PushMessageModel messageModel) {
        AppLogger.info("onEvent : " + messageModel.toString());
        if (messageModel.getType() == PushMessageModel.MESSAGE_TYPE.NEW_LETTER) {
            // The bounds check covers an empty friendList and a restored currentPosition that
            // exceeds its size.
            if (currentPosition < friendList.size() && friendList.get(currentPosition).getFriendId() == messageModel.getId()) {
                // A letter from the open chat's friend is appended to chatList with the current
                // time and shown at once, with no request.
                chatList.add(new ChatModel(messageModel.getId(), ORunApplication.getCurrentUserId(), messageModel.getMsg(), System.currentTimeMillis()));
                chatAdapter.setChats(chatList, friendList.get(currentPosition));
            } else {
                for (int i = 0; i < friendList.size(); i++) {
                    AccountModel account = friendList.get(i);
                    if (account.getFriendId() == messageModel.getId()) {
                        // Every friend entry with the sender's id is marked unread, and the strip
                        // is redrawn.
                        account.setUnread(1);
                        avatarAdapter.refresh();
                    }
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the selection, but the onResume fetch that follows resets it to 0 once the friend
     * list arrives.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPosition = savedInstanceState.getInt("current_position");
    }

    /**
     * Refetches the friend list on every resume, including returns from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFriendList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_position", currentPosition);
    }

    private void sendLetter(final int friendId, String letter) {
        if (Util.checkNetwork()) {
            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams param = new RequestParams();
            param.put("friend_id", friendId + "");
            param.put("content", "" + letter);
            client.post("https://server.example/user/send_letter", param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String content = new String(response, "UTF-8");
                        AppLogger.info("Send Letter content : " + content);
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getBoolean("result")) {
                            // On success the button is put in state 1 and a ChatModel is appended
                            // straight to the adapter's list; its text is read from etInput when
                            // the reply arrives, and the field is then cleared.
                            btSend.setCurrentState(1);

                            ChatModel chat = new ChatModel();
                            // The sender id comes from the stored "user_id" setting, or 0 if none
                            // is stored.
                            chat.from_user = SettingHelper.getInt(getApplicationContext(), "user_id", 0);
                            chat.content = etInput.getText().toString().trim();
                            chat.to_user = friendId;
                            chatAdapter.getChats().add(chat);
                            chatAdapter.notifyDataSetChanged();
                            etInput.setText(null);
                        } else {
                            // A refused send shows the server's msg text and leaves the input as
                            // typed.
                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException | org.json.JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.chat_send_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_send_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Relies on friendList holding currentPosition, which updateInputVisibility supports by hiding
     * the input row when friendList is empty.
     */
    @Override
    public void onSendClickListener(View v) {
        if (checkInputNotEmpty()) {
            AppLogger.info("friend List String : " + friendList.toString());
            AppLogger.info("friend id : " + friendList.get(currentPosition).getFriendId());
            sendLetter(friendList.get(currentPosition).getFriendId(), etInput.getText().toString().trim());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means onEvent only receives events
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Fills the title_chat_with format string with the friend's nickname.
     */
    private void setChatTitle(String nickname) {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(String.format(getString(R.string.title_chat_with), nickname));
    }
}
