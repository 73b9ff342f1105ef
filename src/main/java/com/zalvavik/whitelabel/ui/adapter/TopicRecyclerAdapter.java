/*
 * ArrayAdapter over MultiMap items that shows each item's "title" in a one-line row. It reads the
 * list it was given, so the owner's later changes appear after notifyDataSetChanged.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class TopicRecyclerAdapter extends ArrayAdapter<MultiMap> {

    public interface CustomHomeButtons {
    }

    public TopicRecyclerAdapter(Context context, List<MultiMap> topics) {
        super(context, android.R.layout.simple_list_item_1, topics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Replaces the default toString text; an item with no title gets an empty row.
        row.setText(getItem(position).getString("title"));
        return row;
    }
}
