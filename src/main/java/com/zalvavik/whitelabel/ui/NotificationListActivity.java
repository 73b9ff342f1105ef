/*
 * Lists the user's notifications. On creation it requests them, and when the reply reaches the
 * main thread it shows each notification's title through a TopicRecyclerAdapter.
 */
package com.zalvavik.whitelabel.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.adapter.TopicRecyclerAdapter;

import java.util.List;

public class NotificationListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new API(new Handler(Looper.getMainLooper(), message -> {
            MultiMap result = (MultiMap) message.getData().getSerializable("result");
            // Only a result whose code is 200 fills the list. An exception reply leaves the result
            // null and the list empty, and a result without a code throws on unboxing.
            if (result != null && result.getInt(C.api.keyName.code) == 200) setListAdapter(new TopicRecyclerAdapter(this, (List<MultiMap>) result.get("notifications")));
            return true;
        }), null).getUserNotifications();
    }
}
