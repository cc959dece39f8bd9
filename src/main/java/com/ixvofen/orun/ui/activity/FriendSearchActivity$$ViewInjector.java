/*
 * On inject, binds the activity's list view from the given source into its listView field, and the
 * finder fails if that view is missing; reset sets the field back to null.
 */
package com.ixvofen.orun.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class FriendSearchActivity$$ViewInjector<T extends FriendSearchActivity> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.listView = (ListView) finder.castView((View) finder.findRequiredView(source, 2131755095, "field 'listView'"), 2131755095, "field 'listView'");
    }

    public void reset(T target) {
        target.listView = null;
    }
}
