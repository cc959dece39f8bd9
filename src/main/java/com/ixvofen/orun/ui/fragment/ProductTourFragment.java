/*
 * Shows one page of a product tour by inflating whatever layout id newInstance stored in the
 * arguments. The id travels in the arguments, so a recreated fragment inflates the same page.
 */
package com.ixvofen.orun.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProductTourFragment extends Fragment
{
  public static ProductTourFragment newInstance(int layoutId)
  {
    ProductTourFragment fragment = new ProductTourFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("layoutid", layoutId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(getArguments().getInt("layoutid", -1), container, false);
  }
}
