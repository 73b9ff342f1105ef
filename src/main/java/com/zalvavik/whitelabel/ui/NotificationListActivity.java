package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

import java.util.List;

public class NotificationListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        new API(new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message message) {
                MultiMap result = (MultiMap) message.getData().getSerializable("result");
                if (result != null && result.getInt(C.api.keyName.code) == 200) {
                    list.setAdapter(new ArrayAdapter<>(NotificationListActivity.this, android.R.layout.simple_list_item_1,
                            TopicListFragment.titles((List<MultiMap>) result.get("notifications"))));
                }
            }
        }, null).getUserNotifications();
    }
}
