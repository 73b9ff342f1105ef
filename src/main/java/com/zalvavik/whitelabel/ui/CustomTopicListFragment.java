/*
 * Customizes the topic list for particular bundles, mostly by mapping home screen buttons to
 * category filters and by replacing API errors with messages about empty content. displayData
 * stores this fragment's bundle id in App before the parent class draws anything, and
 * hasCategoriesList reads that id back. onClick sends each category button's id to
 * filterByCategoryId, and handleAPIError checks the active category against those same id strings
 * to pick a message.
 */
package com.zalvavik.whitelabel.ui;

import android.view.View;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.adapter.TopicRecyclerAdapter;

import java.util.Map;

public class CustomTopicListFragment extends TopicListFragment {

    @Override
    public void displayData(MultiMap data, TopicRecyclerAdapter.CustomHomeButtons[] hs) {
        // The bundle id is stored before delegating, so later reads of App.getBundleId(), such as
        // in hasCategoriesList, see this fragment's bundle. The hs argument is not forwarded; the
        // parent always receives null.
        App.setBundleId(getBundleId());
        super.displayData(data, null);
    }

    @Override
    public void setPoints(int points) {
        super.setPoints(points);
    }

    @Override
    protected boolean hasCategoriesList() {
        // Only bundle 5 hides the categories list; every other bundle keeps the parent's answer.
        switch(App.getBundleId()) {
            case 5:
                return false;
        }
        return super.hasCategoriesList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHomeTopicCat101:
                filterByCategoryId("101");
                break;
            case R.id.btnHomeTopicCat102:
                filterByCategoryId("102");
                break;
            case R.id.btnHomeTopicCat103:
                filterByCategoryId("103");
                break;
            case R.id.btnHomeTopicCat104:
                filterByCategoryId("104");
                break;
            case R.id.btnHomeTopicCat201:
                filterByCategoryId("201");
                break;
            case R.id.btnHomeTopicCat202:
                filterByCategoryId("202");
                break;
            case R.id.btnHomeTopicCat203:
                filterByCategoryId("203");
                break;
            case R.id.btnHomeTopicCat204:
                filterByCategoryId("204");
                break;
            case R.id.btnHomeTopicCat205:
                filterByCategoryId("205");
                break;
            // From here on the button names and category ids differ: Cat301 filters "250", Cat302
            // "304", Cat601 "251" and Cat602 "252". handleAPIError relies on these same strings.
            case R.id.btnHomeTopicCat301:
                filterByCategoryId("250");
                break;
            case R.id.btnHomeTopicCat302:
                filterByCategoryId("304");
                break;
            case R.id.btnHomeTopicCat601:
                filterByCategoryId("251");
                break;
            case R.id.btnHomeTopicCat602:
                filterByCategoryId("252");
                break;
            case R.id.btnHomeTopicList:
                showCategoriesDialog();
                break;
            case R.id.btnHomeQRScanner:
                // Opens the scanner with request code 452, so the result returns to the activity
                // result handler under that code.
                gotoActivity(QrScannerActivity.class, QrScannerActivity.generateParameterBundle(-1), true, 452);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void handleAPIError(int code, String error) {
        // With no filters at all, every error becomes the empty games message and the parent
        // handler is never called.
        if (getFilters() != null) {
            // Categories "250" and "251" come from the Cat301 and Cat601 buttons. The second list
            // matches Cat104, Cat205, Cat302 and Cat602.
            String[] eventWorkshops = {"250", "251"};
            String[] faqFeedback = {"104", "205", "304", "252"};
            boolean isEventWorkshop = false;
            boolean isFAQFeedback = false;

            Map<String, String> filters = getFilters();
            if (filters.get(TopicListActivity.FILTER_CATEGORY) != null) {
                // check if category is events or workshops
                for (String category : eventWorkshops) {
                    if (filters.get(TopicListActivity.FILTER_CATEGORY).equals(category)) {
                        isEventWorkshop = true;
                        break;
                    }
                }
                // Example: the Cat601 button filters "251", which matches here, so the events
                // message is shown and the parent handler is skipped.
                if (isEventWorkshop) {
                    App.toastMsg(getString(R.string.txt_empty_events_workshops), Toast.LENGTH_LONG);
                    return;
                }

                // check if category is FAQ or Feedback
                for (String category : faqFeedback) {
                    if (filters.get(TopicListActivity.FILTER_CATEGORY).equals(category)) {
                        isFAQFeedback = true;
                        break;
                    }
                }
                if (isFAQFeedback) {
                    App.toastMsg(getString(R.string.txt_empty_faq_feedback), Toast.LENGTH_LONG);
                    return;
                }
                // Categories in neither list, such as "101", fall through to the parent's normal
                // error handling.
                super.handleAPIError(code, error);
            } else {
                super.handleAPIError(code, error);
            }
        } else {
            App.toastMsg(getString(R.string.txt_empty_games), Toast.LENGTH_LONG);
        }
    }

}
