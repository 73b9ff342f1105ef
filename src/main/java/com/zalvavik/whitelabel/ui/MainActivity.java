/*
 * Home screen: the topic list activity, with its fragment replaced by HomeTopicListFragment.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Fragment;

public class MainActivity extends TopicListActivity {

    @Override
    protected Fragment createFragment() {
        return new HomeTopicListFragment();
    }
}
