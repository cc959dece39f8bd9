/*
 * Binds the seven views of a record row holder by looking up each id in the source view with
 * findOptionalView, then casting it through the finder, whose last argument names the field for
 * its error text. reset nulls the same fields so the holder stops referencing the views. inject
 * must run before any holder field is read, and RecordListAdapter.ViewHolder triggers it through
 * ButterKnife.inject in its constructor.
 */
package com.ixvofen.orun.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RecordListAdapter$ViewHolder$$ViewInjector<T extends RecordListAdapter.ViewHolder>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source)
  {
    // Optional lookup means a layout without some of these ids still binds, leaving those fields
    // null; for header rows the adapter reads only timeView.
    holder.timeView = (TextView) finder.castView((View) finder.findOptionalView(source, 2131755114, null), 2131755114, "field 'tvTime'");
    holder.totalTimeView = (TextView) finder.castView((View) finder.findOptionalView(source, 2131755306, null), 2131755306, "field 'tvTotalTime'");
    holder.distanceView = (TextView) finder.castView((View) finder.findOptionalView(source, 2131755115, null), 2131755115, "field 'tvDistance'");
    holder.coinView = (TextView) finder.castView((View) finder.findOptionalView(source, 2131755116, null), 2131755116, "field 'tvCoin'");
    holder.rankView = (TextView) finder.castView((View) finder.findOptionalView(source, 2131755118, null), 2131755118, "field 'tvRank'");
    holder.topLine = (ImageView) finder.castView((View) finder.findOptionalView(source, 2131755303, null), 2131755303, "field 'lineTop'");
    holder.bottomLine = (ImageView) finder.castView((View) finder.findOptionalView(source, 2131755305, null), 2131755305, "field 'lineBottom'");
  }

  public void reset(T holder)
  {
    holder.timeView = null;
    holder.totalTimeView = null;
    holder.distanceView = null;
    holder.coinView = null;
    holder.rankView = null;
    holder.topLine = null;
    holder.bottomLine = null;
  }
}
