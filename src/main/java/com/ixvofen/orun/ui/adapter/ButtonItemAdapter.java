package com.ixvofen.orun.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.orun.R;

public class ButtonItemAdapter extends BaseAdapter implements View.OnClickListener
{
    private Toast toast;

    private final Context context;
    private final CharSequence[] items;

    /**
     * Items come from a text array resource. The private constructor keeps the array by reference.
     */
    public ButtonItemAdapter(Context context, int arrayId)
    {
        this(context, context.getResources().getTextArray(arrayId));
    }

    private ButtonItemAdapter(Context context, CharSequence[] items)
    {
        this.context = context;
        this.items = items;
    }

    public CharSequence getItemText(int position)
    {
        return items[position];
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public Object getItem(int position)
    {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position. It stays stable only because the items never change after
        // construction, so hasStableIds returns true.
        return position;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        // Recycled views are reused as they are, and only the text is rebound.
        if (view == null)
        {
            view = View.inflate(context, R.layout.dialog_customlistitem, null);
        }

        TextView button = (TextView) view.findViewById(R.id.btn_listitem);
        button.setText(items[position]);

        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // The tag must be an Integer or null, otherwise this cast throws ClassCastException.
        Integer clickIndex = (Integer) view.getTag();

        // Cancelling the previous toast keeps rapid clicks from queueing one toast per click.
        if (toast != null) {
            toast.cancel();
        }

        // XXX carefully create a new Toast as it is shared here; does not work internationalized
        toast = Toast.makeText(context, "Clicked button " + clickIndex, Toast.LENGTH_SHORT);
        toast.show();
    }
}
