/*
 * Hosts a topic list fragment in the content view. The overridable createFragment builds it, and
 * it receives the launching intent's extras as arguments. A search intent delivered to an existing
 * instance is passed to that fragment as the search filter. openWebPage starts the popup web view
 * on a page under the web_url_domain resource, with a flag asking for an authorization header.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.zalvavik.whitelabel.R;

public class TopicListActivity extends Activity {

    public static final String FILTER_CATEGORY = "category";
    public static final String FILTER_SEARCH = "search";

    public Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a second list.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    protected Fragment createFragment() {
        return new CustomTopicListFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Expects the fragment in the content view to be a TopicListFragment. The query becomes
        // the search filter, which reloads the list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            ((TopicListFragment) getFragmentManager().findFragmentById(android.R.id.content))
                    .setFilter(FILTER_SEARCH, intent.getStringExtra(SearchManager.QUERY));
        }
    }

    public void showDialog(DialogFragment dialog) {
        dialog.show(getFragmentManager(), null);
    }

    public void bindPopupService() {
        openWebPage("alerts", false);
    }

    public void openWebPage(String page, boolean teamCreate) {
        startActivity(new Intent(this, PopupWebviewActivity.class).putExtra("TEAMCREATE", teamCreate)
                .putExtra(PopupWebviewActivity.WEBVIEW_URL, "https://" + getString(R.string.web_url_domain) + "/" + page)
                .putExtra(PopupWebviewActivity.WEBVIEW_AUTHORIZATION_HEADER, true));
    }
}
