/*
 * Lists the user's run records in pages of 20, loaded from the service, with pull-to-refresh and
 * further pages fetched as the list nears its end. loadRecords posts the request and
 * RecordPageHandler applies the reply: offset 0 replaces the list, and any other offset appends to
 * it. The loading flag and the scroll state together stop the scroll listener from sending a
 * second page request while one is pending or while the list is idle.
 */
package com.ixvofen.orun.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.RecordModel;
import com.ixvofen.orun.ui.adapter.RecordListAdapter;
import com.ixvofen.orun.ui.view.PinnedSectionListView;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	PinnedSectionListView listView;
	SwipeRefreshLayout refreshLayout;
	RecordListAdapter adapter;

	/**
	 * Set only when a scroll starts a page load, and cleared by both handler callbacks; loads
	 * started by onCreate or a refresh do not set it.
	 */
	boolean loading = false;
	private boolean scrolling = false;

	/**
	 * Holds the most recently parsed page. The adapter is first built on this empty list and later
	 * switched to records through setRecords.
	 */
	List<RecordModel> pageRecords = new ArrayList<>();
	/**
	 * Every record loaded so far; its size is the offset sent for the next page.
	 */
	List<RecordModel> records = new ArrayList<>();

	/**
	 * page is an item offset, not a page number: scrolling sends records.size(), so with 40
	 * records loaded the next request starts at 40.
	 */
	private void loadRecords(final int page) {
		showRefreshing();
		final AsyncHttpClient client = BaseAsyncClient.getClient();
		RequestParams params = new RequestParams();
		params.put("limit", "20");
		params.put("start", "" + page);

		client.post("https://service.example/game/my_record", params, new RecordPageHandler(this, page));

	}

	private void setupRefresh() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * Does nothing while a refresh is already showing. Otherwise it sets the spinner's end offset
	 * to 24dp, converted to pixels, before turning it on.
	 */
	private void showRefreshing() {
		if (refreshLayout != null && !refreshLayout.isRefreshing()) {
			refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					24, getResources().getDisplayMetrics()));
			refreshLayout.setRefreshing(true);
		}
	}

	/**
	 * Called from both handler callbacks, so the spinner stops whether the request succeeds, fails
	 * or returns data that cannot be parsed.
	 */
	final void hideRefreshing() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh always restarts at offset 0, which replaces the whole list.
		loadRecords(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		setToolbarTitle(R.string.title_activity_user_run_history);

		adapter = new RecordListAdapter(getApplicationContext(), pageRecords);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		setupRefresh();

		loadRecords(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Triggers once fewer than three items lie past the last visible row: with 20 items and
		// rows 12 to 17 visible, 18 > 17. loading is set after the request is sent, but the reply
		// is delivered later on the UI thread, so no second request gets in between.
		if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
			if (!loading && scrolling) {
				loadRecords(records.size());
				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Any non-idle state, whether touch scrolling or a fling, counts as scrolling, so onScroll
		// calls made while the list is idle never load a page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrolling = false;
		} else {
			scrolling = true;
		}
	}

	/**
	 * Applies one page reply to the activity; page is the offset the request was sent with.
	 */
	static class RecordPageHandler extends AsyncHttpResponseHandler {
		final RecordActivity activity;
		final int page;
		// the records held when the request was sent; a refresh since replaces them
		final List<RecordModel> held;

		RecordPageHandler(RecordActivity activity, int page) {
			super();
			this.activity = activity;
			this.page = page;
			this.held = activity.records;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			this.activity.hideRefreshing();
			this.activity.loading = false;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			// Cleared before parsing, so a reply that fails to parse still allows the next
			// scroll-triggered load.
			this.activity.loading = false;
			JSONObject result;
			try {
				String content  = new String(response, "UTF-8");
				AppLogger.logDebug("record content : " + content);
				result = new JSONObject(content);
				// A reply whose result is false leaves the list and the adapter untouched.
				if (result.getBoolean("result")) {
					this.activity.pageRecords = JSON.parseArray(result.getString("data"), RecordModel.class);
					// Offset 0 replaces the whole list (first load or refresh); any other offset
					// appends, so start 20 adds records 21 to 40.
					// A page asked for before a refresh replaced the records is dropped.
					if (this.page == 0) {
						this.activity.records = this.activity.pageRecords;
						this.activity.adapter.setRecords(this.activity.records);
					} else if (this.activity.records == this.held) {
						this.activity.records.addAll(this.activity.pageRecords);
						this.activity.adapter.setRecords(this.activity.records);
					}
				}
			} catch (UnsupportedEncodingException | JSONException e) {
				e.printStackTrace();
			}
			// Placed outside the try, so the spinner stops even when decoding or parsing throws.
			this.activity.hideRefreshing();
		}

	}
}
