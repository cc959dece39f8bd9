/*
 * Base activity that binds view fields after every setContentView, builds a shared toolbar with a
 * title and back icon, and can fade activities in and out.
 */
package com.ixvofen.orun.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;
import com.ixvofen.orun.utils.StringUtils;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    // 1 fades the activity in when it opens and out when it finishes; 0 keeps the system's
    // transition. Set it before super.onCreate.
    private int transitionMode;

    protected void setTransitionMode(int mode) {
        transitionMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (transitionMode == 1) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs right after super.finish, so the fade replaces the closing transition.
        if (transitionMode == 1) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    protected void setupToolbar(String title) {
        // The layout set by setContentView must contain R.id.toolbar; otherwise toolbar is null
        // and setTitle throws.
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
        // Injects once the layout is inflated, so every subclass gets its annotated views bound
        // without calling ButterKnife itself.
        ButterKnife.inject(this);
    }
}
