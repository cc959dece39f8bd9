/*
 * Feeds a pinned-section list of run records, split by calendar day with header items. Records
 * enter through the constructor or setRecords and pass through insertDateHeaders, which drops
 * existing type 1 entries and inserts one type 1 RecordModel before each day's first record. The
 * result becomes the records list that the BaseAdapter methods read. getView picks a layout by
 * item type, fills a ButterKnife-bound ViewHolder, and uses the neighbouring items' types to hide
 * connector lines at a day's boundaries.
 */
package com.ixvofen.orun.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.RecordModel;
import com.ixvofen.orun.ui.view.PinnedSectionListView;
import com.ixvofen.orun.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * A mixed list: type 0 items are runs, and type 1 items are day headers whose content is their
     * title string.
     */
    private List<RecordModel> records;
    private LayoutInflater inflater;
    private Context context;

    public RecordListAdapter(Context context, List<RecordModel> records) {
        this.context = context;
        insertDateHeaders(records);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Above 1000 the value is divided by 1000 and shown with two decimals, so 1534 gives "1.53km".
     * Exactly 1000 stays "1000m", and 999.6 rounds to "1000m".
     */
    private String formatDistance(float distance) {
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        return distance > 1000 ? decimalFormat.format(distance / 1000) + "km" : Math.round(distance) + "m";
    }

    /**
     * @param time seconds
     * @return formatted date string
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long time) {
        // Times arrive in seconds, so they are scaled to the milliseconds Date expects, and the
        // pattern uses the device's default time zone; in a UTC zone 86400 formats as 02/01/1970.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return simpleDateFormat.format(new Date(time * 1000));
    }

    /**
     * @param time seconds
     * @return formatted time string
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        // The same seconds-to-milliseconds scaling, rendered as 24-hour hours and minutes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(time * 1000));
    }

    /**
     * Inserts a date header item (type 1) before the records of each day.
     *
     * @param records record list
     */
    @SuppressLint("SimpleDateFormat")
    private void insertDateHeaders(List<RecordModel> records) {
        // Positions, counted in the list after removals, where a new day starts.
        List<Integer> dateIndices = new ArrayList<>();
        if(null != records && records.size()>0) {
            // Seeds the running date with the first run's day, reading the second item when the
            // first is already a header, so the first day never registers as a change.
            String currentDate = records.get(0).getType() != 1 ? new SimpleDateFormat("dd/MM/yyyy").format(new Date(records.get(0).getStart_time() * 1000)) : new SimpleDateFormat("dd/MM/yyyy").format(new Date(records.get(1).getStart_time() * 1000));
            for (int i = 0; i < records.size(); i++) {
                // Headers from an earlier pass are removed so they are not duplicated; after the
                // removal, index i holds the next item, which is compared in its place.
                if (records.get(i).getType() == 1) {
                    records.remove(i);
                }
                RecordModel element = records.get(i);
                String recordDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(element.getStart_time() * 1000));
                if (!currentDate.equals(recordDate)) {
                    dateIndices.add(i);
                    currentDate = recordDate;
                }
            }

            // Inserting from the last index backwards keeps the earlier stored indices valid,
            // since each insertion shifts only later items; with changes at 3 and 7, the header
            // goes in at 7 first, then at 3.
            for (int i = dateIndices.size() - 1; i >= 0; i--) {
                String dateTitle = formatDate(records.get(dateIndices.get(i)).getStart_time());
                // A header item carries the formatted day as its title and type 1.
                RecordModel record = new RecordModel(dateTitle, 1);
                // do not insert default date 01/01/1970
                if (!dateTitle.equals("01/01/1970") && !records.contains(record) && records.get(dateIndices.get(i)).getType() != 1) {
                    records.add(dateIndices.get(i), record);
                }
            }

            // The first day never lands in dateIndices, so its header is added here at position 0.
            if (records.get(0).getType() != 1) {
                records.add(0, new RecordModel(formatDate(records.get(0).getStart_time()), 1));
            }
        }
        // The list passed in is edited in place and kept, not copied.
        this.records = records;
    }

    public void setRecords(List<RecordModel> records) {
        this.records = records;
        // Headers are inserted into a copy, and insertDateHeaders then replaces records with that
        // copy, so the caller's list stays without headers.
        insertDateHeaders(new ArrayList<>(records));
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewPinned(int position) {
        return position == 1;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, 0 for runs and 1 for headers, which getItemViewType reads straight from
        // each model's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return records.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecordModel record = records.get(position);
        int type = getItemViewType(position);
        ViewHolder holder;
        View view;
        // ListView only hands back a convertView of the same view type, so the holder in its tag
        // matches the layout for this type.
        if (null == convertView) {
            switch (type) {
                case 1:
                    view = inflater.inflate(R.layout.list_date_header_item, null);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.list_record_item, null);
                    break;
                default:
                    view = null;
                    break;
            }
            holder = new ViewHolder(this, view);
            assert view != null;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        switch (type) {
            case 1:
                holder.timeView.setText(record.getTimeTitle());
                break;
            case 0:
                holder.coinView.setText(record.getCoin() + "");
                holder.rankView.setText(record.getRank() + "");
                holder.timeView.setText(formatTime(record.getStart_time()));
                holder.distanceView.setText(formatDistance(record.getDistance()));
                holder.totalTimeView.setText(TimeUtils.formatDuration(record.getRun_time()));
                // The top connector is hidden directly under a header, so the line only joins runs
                // of the same day.
                if (getItemViewType(position - 1) == 1) {
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                }
                // The bottom connector is hidden when the next item starts a new day; the size
                // check keeps position + 1 in range.
                if (position < records.size() - 1 && getItemViewType(position + 1) == 1) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
                // The last row has no following run to connect to.
                if (position == records.size() - 1) {
                    holder.bottomLine.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Holds one row's views; which fields are non-null depends on the layout inflated for that
     * row.
     */
    public static class ViewHolder {

        TextView timeView;
        TextView totalTimeView;
        TextView distanceView;
        TextView coinView;
        TextView rankView;
        ImageView topLine;
        ImageView bottomLine;
        final RecordListAdapter adapter;

        ViewHolder(RecordListAdapter adapter, View view)
        {
            this.adapter = adapter;
            ButterKnife.inject(this, view);
        }
    }
}
