package com.ixvofen.orun.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.RecordModel;
import com.ixvofen.orun.ui.adapter.RecordListAdapter;
import com.ixvofen.orun.ui.view.PinnedSectionListView;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's past runs, in pages, with pull-to-refresh and loading more near the end of the list.
 */
public class RecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	PinnedSectionListView listView;
	SwipeRefreshLayout refreshLayout;
	RecordListAdapter adapter;

	/**
	 * loading blocks another page request until the pending one replies; scrolling is false while
	 * the list is idle.
	 */
	boolean loading = false;
	private boolean scrolling = false;

	List<RecordModel> pageRecords = new ArrayList<>();
	List<RecordModel> records = new ArrayList<>();

	private void loadRecords(final int page) {
		showRefreshing();
		final AsyncHttpClient client = BaseAsyncClient.getClient();
		RequestParams params = new RequestParams();
		// Pages hold 20 records; start is the offset passed in, 0 for the first page.
		params.put("limit", "20");
		params.put("start", "" + page);

		client.post("https://service.example/game/my_record", params, new RecordActivity$1(this, page));

	}

	private void setupRefresh() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	private void showRefreshing() {
		if (refreshLayout != null && !refreshLayout.isRefreshing()) {
			// The spinner is placed 24dp down before it is shown.
			refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					24, getResources().getDisplayMetrics()));
			refreshLayout.setRefreshing(true);
		}
	}

	final void hideRefreshing() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// Offset 0 makes the reply handler replace the whole list.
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
		// Fires when fewer than three rows remain below the visible ones; with 15 first, 6 visible
		// and 23 total, 21 > 20. The next offset is the number of records already held.
		if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
			if (!loading && scrolling) {
				loadRecords(records.size());
				// The reply comes back asynchronously and clears loading in its handler.
				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Any non-idle state, touch scroll or fling, counts as scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrolling = false;
		} else {
			scrolling = true;
		}
	}
}
