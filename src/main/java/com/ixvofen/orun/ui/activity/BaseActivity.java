package com.ixvofen.orun.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.utils.StringUtils;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected void setupToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    protected void setToolbarTitle(int resId) {
        setupToolbar(StringUtils.getString(resId));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.inject(this);
    }
}
