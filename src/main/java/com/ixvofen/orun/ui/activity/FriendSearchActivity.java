/*
 * Lets the user look up other users by nickname and send one of them a friend request. Every
 * change of the search view's text goes to searchUsers. That method posts a search request, lets
 * typed text start one only when none is pending, and on a reply fills the shared accounts list
 * that the adapter shows. Tapping a row opens a confirmation dialog. Its positive button posts the
 * add-friend request for the account at that position and shows the server's message as a toast.
 * onCreate must build the adapter before any query or reply arrives.
 */
package com.ixvofen.orun.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.ui.adapter.FriendListAdapter;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    FriendListAdapter adapter;
    /**
     * True from posting a search until its reply or failure arrives; while it is set, typed text
     * is only recorded in query and not sent.
     */
    boolean searching;
    // the text in the search box, which a late reply for other text is not shown for
    String query;
    /**
     * Replaced by each search reply that matches the current query; onItemClick reads the account
     * at the tapped position from this list.
     */
    List<AccountModel> accounts;

    public FriendSearchActivity() {
        searching = false;
        accounts = new ArrayList<>();
    }

    /**
     * Posts the given id as user_id with an empty ps field. A reply's msg text is shown as a
     * toast, and any failure shows a no-network toast. A body that is not JSON or has no msg only
     * logs a stack trace.
     */
    private void addFriend(int userID) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userID);
        params.put("ps", "");
        client.post("https://api.sample.example/user/add_friend", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody, "UTF-8");
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // A submitted query always searches; typed text only searches while no request is pending.
    // Text typed meanwhile is searched when the pending reply comes.
    private void searchUsers(String key, boolean force) {
        // Recorded before the checks, so a reply for an older key can see that the text has moved
        // on, even when this call sends nothing.
        query = key;
        // Empty text clears the shown rows at once without a request and leaves searching as it
        // is.
        if (TextUtils.isEmpty(key)) {
            adapter.setAccounts(new ArrayList<AccountModel>());
        } else if (force || !searching) {
            searching = true;

            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            params.put("nickname", key);
            client.post("https://api.sample.example/user/search_user", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Cleared before anything else, so the next keystroke may post again even if
                    // this reply is dropped below.
                    searching = false;
                    // Example: a request for "an" is pending while the user types "ann". That
                    // keystroke only updates query, so this reply for "an" is dropped and "ann" is
                    // searched with force. If query became empty, the call just clears the rows.
                    if (!key.equals(query)) {
                        searchUsers(query, true);
                        return;
                    }
                    try {
                        String res = new String(responseBody, "UTF-8");
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(res);
                            // The data field is parsed as a JSON array of accounts; a missing data
                            // field throws JSONException and leaves the previous rows shown.
                            accounts = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<AccountModel>>() {}.getType());
                            adapter.setAccounts(accounts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed search shows nothing, and text typed while it was pending is not
                    // searched until the next change or submit.
                    searching = false;
                }
            });

        }
    }

    private void setupListView() {
        listView.setAdapter(adapter);
        // Row taps go to this activity's onItemClick.
        listView.setOnItemClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title cleared; the toolbar carries the back icon and the menu's search item.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        // Built over the still-empty accounts list; it must exist before setupListView attaches it
        // and before any search reply calls setAccounts.
        adapter = new FriendListAdapter(accounts, 1);
        setupToolbar();
        setupListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_friend_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            // Both callbacks return false, so the search view goes on with its default handling,
            // including the submit action of the searchable info set here.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Expanded at once, so the text box is ready without first tapping the icon.
            searchView.setIconified(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting forces a request even while another is pending.
                    searchUsers(s, true);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    searchUsers(s, false);
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Keeps a tap on an empty list from opening the dialog. The final position is read from
        // accounts when the button is clicked, not when the dialog opened.
        if (accounts != null && accounts.size() > 0) {
            final MaterialDialog dialog = new MaterialDialog(FriendSearchActivity.this);
            dialog.setTitle(getString(R.string.add_friend_confirm));
            dialog.setMessage(getString(R.string.owner_message));
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFriend(accounts.get(position).getId());
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // A tap on the search item itself is consumed here, because its action view handles
            // the input.
            case R.id.action_search:
                result = true;
                break;
            case android.R.id.home:
                // The back arrow closes the activity, and the item is still passed on to the
                // superclass.
                finish();
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
