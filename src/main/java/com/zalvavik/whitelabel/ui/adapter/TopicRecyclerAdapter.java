package com.zalvavik.whitelabel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class TopicRecyclerAdapter extends BaseAdapter {

    public static class CustomHomeButtons {
    }

    private final List<MultiMap> topics;

    public TopicRecyclerAdapter(List<MultiMap> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(topics.get(position).getString("title"));
        return row;
    }
}
