package com.ixvofen.orun.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RecordListAdapter$ViewHolder {

    TextView timeView;
    TextView totalTimeView;
    TextView distanceView;
    TextView coinView;
    TextView rankView;
    ImageView topLine;
    ImageView bottomLine;
    final RecordListAdapter adapter;

    RecordListAdapter$ViewHolder(RecordListAdapter adapter, View view)
    {
        this.adapter = adapter;
        ButterKnife.inject(this, view);
    }
}
