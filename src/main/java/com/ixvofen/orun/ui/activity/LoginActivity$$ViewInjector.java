package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ixvofen.orun.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T activity, Object source) {
        // Each view is found by id, then passed to finder.castView again with the same id and field text.
        // onCreate relies on buttonLogin being set.
        activity.etNickname = ((EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_nickname, "field 'etNickname'"), R.id.et_nickname, "field 'etNickname'"));
        activity.etPassword = ((EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_password, "field 'etPassword'"), R.id.et_password, "field 'etPassword'"));
        activity.buttonLogin = ((Button) finder.castView((View) finder.findRequiredView(source, R.id.button_login, "field 'buttonLogin'"), R.id.button_login, "field 'buttonLogin'"));
    }

    @Override
    public void reset(T activity) {
        // Clears all three bound views.
        activity.etNickname = null;
        activity.etPassword = null;
        activity.buttonLogin = null;
    }
}
