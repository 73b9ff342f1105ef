/*
 * Shows one bundle's topics as a list under a header of home buttons, loading them from the API
 * and reloading whenever a filter changes. The bundle id comes from the arguments (0 when absent),
 * and each reload sends it with the accumulated filters. answer delivers replies on the main
 * thread, sending exceptions to handleException and results to a callback. Code 200 stores the
 * reply, fills the header from its project entry and refreshes the shared topics list the adapter
 * shows; other codes toast the error text. Tapping a topic opens a TopicListActivity for that
 * topic's id.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.TopicRecyclerAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TopicListFragment extends Fragment implements View.OnClickListener, OptionMenuDialogFragment.OptionMenuListener, AppSession.StatusCallback {

    public static final String BUNDLE_ID = "bundle";
    public static final String BUNDLE_DATA = "project";
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_CHALLENGE_SEARCH_ENABLED = "challenge_search";

    /**
     * Both are set to the host in onAttach, and the cast fails if the host isn't a
     * TopicListActivity.
     */
    protected TopicListActivity parent;
    protected TopicListActivity gameParent;
    /**
     * Last successful reply. It starts empty, so hasCategoriesList is false before any load.
     */
    protected MultiMap data = new MultiMap();
    /**
     * The same list instance backs the adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    protected List<MultiMap> topics = new ArrayList<>();
    protected String projectReferral;
    protected boolean widgetUpdated;
    /**
     * Null until the first setFilter; until then getTopics adds no filter parameters.
     */
    private Map<String, String> filters;
    private TopicRecyclerAdapter adapter;
    private View homeView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parent = gameParent = (TopicListActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a nonzero bundle id starts a load here; with 0 nothing is fetched at creation.
        if (getBundleId() != 0) forceRefreshCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list must exist before addHomeViewToCardDeck looks up lstTopics inside it.
        View view = createListGameView(R.layout.topic_list, false, inflater, container);
        addHomeViewToCardDeck(view, inflater);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume. This is when an armed auto-login is reported back to this
        // fragment.
        AppSession.setStatusCallback(this);
    }

    protected View createListGameView(int layoutId, boolean attachToRoot, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, attachToRoot);
        // Wraps the shared topics list, so changes made in place followed by notifyDataSetChanged
        // update the rows.
        adapter = new TopicRecyclerAdapter(parent, topics);
        ListView list = view.findViewById(R.id.lstTopics);
        list.setAdapter(adapter);
        // getItemAtPosition on the ListView accounts for the header row, so each position maps to
        // its own topic.
        list.setOnItemClickListener((adapterView, row, position, id) -> openTopic((MultiMap) adapterView.getItemAtPosition(position)));
        return view;
    }

    protected void addHomeViewToCardDeck(View view, LayoutInflater inflater) {
        homeView = inflateHomeView(R.layout.home_generated, inflater);
        // Every touchable view in the header sends its clicks to onClick.
        for (View button : homeView.getTouchables()) button.setOnClickListener(this);
        ((ListView) view.findViewById(R.id.lstTopics)).addHeaderView(homeView, null, false);
    }

    protected View inflateHomeView(int generatedLayoutId, LayoutInflater inflater) {
        return inflateHomeView(0, generatedLayoutId, inflater);
    }

    protected View inflateHomeView(int layoutId, int generatedLayoutId, LayoutInflater inflater) {
        // A nonzero layoutId takes priority, and 0 falls back to the generated layout.
        return inflater.inflate(layoutId != 0 ? layoutId : generatedLayoutId, null);
    }

    public int getBundleId() {
        // Missing arguments and a missing key both give 0.
        return getArguments() == null ? 0 : getArguments().getInt(BUNDLE_ID);
    }

    public Map<String, String> getFilters() {
        return filters;
    }

    public void filterByCategoryId(String categoryId) {
        setFilter(TopicListActivity.FILTER_CATEGORY, categoryId);
    }

    public void setFilter(String name, String value) {
        // Filters accumulate: a category set after a search keeps both, and reusing a name
        // overwrites its earlier value.
        if (filters == null) filters = new HashMap<>();
        filters.put(name, value);
        // Every filter change reloads the list at once.
        forceRefreshCards();
    }

    public void forceRefreshCards() {
        // A 200 code displays the data; any other code is reported with the reply's error text.
        // Exceptions never reach this callback.
        new API(answer(result -> {
            if (result.getInt(C.api.keyName.code) == 200) displayData(result);
            else handleAPIError(result.getInt(C.api.keyName.code), result.getString("error"));
        }), null).getTopics(getBundleId(), getFilters());
    }

    public void fetchWidgetUpdate() {
        // Set before the request goes out, whether or not it succeeds.
        widgetUpdated = true;
        new API(answer(result -> {
            // Points go through the event bus instead of straight to this fragment, so every
            // subscribed receiver updates. Replies with other codes are ignored.
            if (result.getInt(C.api.keyName.code) == 200) LocalEventBus.getInstance(App.getContext()).publish(new PointsUpdateEvent(result.getInt("points")));
        }), null).getUser();
    }

    private Handler answer(Consumer<MultiMap> onResult) {
        // Uses the main looper so callbacks can touch views. API sets exactly one of the two keys,
        // so only one branch runs per reply.
        return new Handler(Looper.getMainLooper(), message -> {
            Exception exception = (Exception) message.getData().getSerializable("error");
            if (exception != null) handleException(exception);
            else onResult.accept((MultiMap) message.getData().getSerializable("result"));
            return true;
        });
    }

    public void displayData(MultiMap dictionary) {
        displayData(dictionary, null);
    }

    public void displayData(MultiMap data, TopicRecyclerAdapter.CustomHomeButtons[] hs) {
        this.data = data;
        // The reply must carry a project entry, or the next line throws NullPointerException.
        MultiMap project = (MultiMap) data.get(BUNDLE_DATA);
        projectReferral = project.getString("referral");
        ComponentUtil.setText(homeView.findViewById(R.id.txtHomeProjectTitle), project.getString(BUNDLE_TITLE));
        View topicListButton = homeView.findViewById(R.id.btnHomeTopicList);
        // Hides the topic-list button when the reply has no categories key. Nothing here makes it
        // visible again, so a later reply with categories leaves it hidden.
        if (topicListButton != null && !hasCategoriesList()) topicListButton.setVisibility(View.GONE);
        loadTopicVerticalList(data);
    }

    protected void loadTopicVerticalList(MultiMap data) {
        // A reply without topics leaves the list empty, as with a search that matches nothing.
        topics.clear();
        if (data.containsKey("topics")) topics.addAll((List<MultiMap>) data.get("topics"));
        adapter.notifyDataSetChanged();
    }

    protected boolean hasCategoriesList() {
        return data.containsKey("categories");
    }

    protected void showCategoriesDialog() {
        // Categories use the same adapter, so each needs a title, and choosing one reloads by its
        // id.
        showPicker((List<MultiMap>) data.get("categories"), true);
    }

    protected void generateTopicList() {
        showPicker(topics, false);
    }

    private void showPicker(List<MultiMap> items, boolean categories) {
        new AlertDialog.Builder(parent).setAdapter(new TopicRecyclerAdapter(parent, items), (dialog, which) -> {
            // which is the index of the tapped row in items.
            if (categories) filterByCategoryId(items.get(which).getString("id"));
            else openTopic(items.get(which));
        }).show();
    }

    private void openTopic(MultiMap topic) {
        Bundle args = new Bundle();
        // The topic id goes into the new screen's arguments as its bundle id, so that list loads
        // with this id.
        args.putInt(BUNDLE_ID, topic.getInt("id"));
        gotoActivity(TopicListActivity.class, args);
    }

    public void setPoints(int points) {
        // getView is null before onCreateView and after the view is destroyed, and this line would
        // then throw.
        ComponentUtil.setText(getView().findViewById(R.id.txtHomeUserPoints), String.valueOf(points));
    }

    @Override
    public void onClick(View view) {
        // Views with no matching case are ignored.
        switch (view.getId()) {
            case R.id.imgHomeUserPhoto:
            case R.id.ltHomeUserDetails:
                parent.openWebPage("profile", false);
                break;
            case R.id.imgHomeTeamPhoto:
                parent.openWebPage("team", true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only on RESULT_OK for request code 452. The returned extras, such as a WEBVIEW_URL,
        // go unchanged to the popup web view.
        if (requestCode == 452 && resultCode == Activity.RESULT_OK) gotoActivity(PopupWebviewActivity.class, intent.getExtras());
    }

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, null);
    }

    public void gotoActivity(Class<?> cls, Bundle args) {
        gotoActivity(cls, args, false, 0);
    }

    public void gotoActivity(Class<?> cls, Bundle args, boolean forResult, int requestCode) {
        Intent intent = new Intent(parent, cls);
        if (args != null) intent.putExtras(args);
        // Starting through the fragment sends the result back to this fragment's onActivityResult.
        if (forResult) startActivityForResult(intent, requestCode);
        else startActivity(intent);
    }

    public void handleAPIError(int code, String error) {
        // Shows only the error text, as a long toast.
        App.toastMsg(error, Toast.LENGTH_LONG);
    }

    public void handleException(Exception exception) {
        // Shows the exception's class name and message, so a refused connection appears as
        // ConnectException text.
        App.toastMsg(exception.toString(), Toast.LENGTH_LONG);
    }

    public String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onOptionMenuItemSelected(int itemId, int mode) {
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionType) {
    }
}
