/*
 * Runs the home screen version of the topic list, adding a header with user and team links, an
 * overflow option menu, an unread-notification indicator and a subscription to points updates.
 * onActivityCreated subscribes to the local event bus and onDestroy unsubscribes. displayData
 * draws the list, fetches the widget update once per resume, and asks the API for the unread
 * count. NotificationUpdateHandler carries that API reply back to updateNotificationCount. The
 * static flags AppSession.logout and AppSession.forceRefresh decide whether onResume and
 * onSessionStateChange refresh cards or bind the popup service.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.PointsUpdateEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.lang.ref.WeakReference;

public class HomeTopicListFragment extends TopicListFragment implements OptionMenuDialogFragment.OptionMenuListener {

    private NotificationUpdateHandler nuh;

    /**
     * Registered with the event bus in subscribeToEvents and removed in unsubscribeFromEvents, so
     * it lives as long as this fragment.
     */
    protected PointsUpdateEventReceiver pointsUpdateEventReceiver = new PointsUpdateEventReceiver(this);

    /**
     * Set when a count request is skipped for lack of a session key.
     */
    private boolean delayNotificationCountUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view the parent returns is not used. The home layout below is built and returned
        // instead, but the parent's setup side effects still run.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = createListGameView(R.layout.home_topic_list, false, inflater, container);

        ComponentUtil.setOnClickListener(view, R.id.imgHomeUserPhoto, this);
        ComponentUtil.setOnClickListener(view, R.id.ltHomeUserDetails, this);
        ComponentUtil.setOnClickListener(view, R.id.imgHomeTeamPhoto, this);
        ComponentUtil.setOnClickListener(view, R.id.btnHomeNotifications, this);
        ComponentUtil.setOnClickListener(view, R.id.btnHomeOverflow, this);
        // Puts the home header into the card deck. Its layout comes from inflateHomeView below.
        addHomeViewToCardDeck(view, inflater);
        return view;
    }

    @Override
    protected View inflateHomeView(int generatedLayoutId, LayoutInflater inflater) {
        return inflateHomeView(R.layout.project_home, generatedLayoutId, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes only once the activity exists, because the event bus is looked up through
        // parent's application context.
        subscribeToEvents();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHomeOverflow:
                // Menu entries depend on current state: search appears only when data has the
                // search flag, categories only when hasCategoriesList is true, and refer-a-friend
                // only when a referral URL is set.
                OptionMenuDialogFragment dialog = OptionMenuDialogFragment.newInstance(
                        MenuUtil.getMenuBuilderForHomeScreen(
                                getResources(),
                                data.containsKey(BUNDLE_CHALLENGE_SEARCH_ENABLED),
                                true,
                                hasCategoriesList(),
                                true,
                                projectReferral != null
                        ),
                        0
                );
                // This fragment implements OptionMenuListener and is set as the dialog's target,
                // so a chosen item can come back to onOptionMenuItemSelected.
                dialog.setTargetFragment(this, 1);
                parent.showDialog(dialog);
                break;
            case R.id.btnHomeNotifications:
                gotoActivity(NotificationListActivity.class);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Implementation of the OptionMenuListener
     * Deals with events triggered by option menu selections
     *
     * @param itemId Resource id of selected item in menu
     * @param mode   passed on to the superclass for unhandled items
     */
    public void onOptionMenuItemSelected(int itemId, int mode) {
        switch (itemId) {
            case R.id.option_select_topic:
                generateTopicList();
                break;
            case R.id.option_refer_player:
                Bundle webViewArgs = new Bundle();
                webViewArgs.putString(PopupWebviewActivity.WEBVIEW_TITLE, getResources().getString(R.string.option_refer_friend));
                webViewArgs.putString(PopupWebviewActivity.WEBVIEW_URL, projectReferral);
                // The referral page gets the session token as an Authorization header and shows a
                // title bar with a back button (see PopupWebviewActivity.onCreate).
                webViewArgs.putBoolean(PopupWebviewActivity.WEBVIEW_AUTHORIZATION_HEADER, true);
                webViewArgs.putBoolean(PopupWebviewActivity.WEBVIEW_SHOW_ACTION_BAR, true);
                gotoActivity(PopupWebviewActivity.class, webViewArgs);
                break;
            case R.id.option_about:
                Bundle args = new Bundle();
                args.putBoolean("actionBar", true);

                // to display the project name in the about page
                MultiMap projectData = (MultiMap) data.get(BUNDLE_DATA);
                // Assumes data holds a MultiMap under BUNDLE_DATA. A missing entry gives a
                // NullPointerException here.
                String projectName = projectData.getString(BUNDLE_TITLE);
                args.putString("title", projectName);

                gotoActivity(TourActivity.class, args);
                break;
            case R.id.option_logout:
                // trigger appsession to logout
                AppSession.logout = true;
                AppSession.logout(parent);
                break;
            case R.id.option_game_categories:
                showCategoriesDialog();
                break;
            case R.id.option_search_challenges:
                parent.onSearchRequested();
                break;
            default:
                super.onOptionMenuItemSelected(itemId, mode);
                break;
        }
    }

    public void displayData(MultiMap dictionary) {
        displayData(dictionary, null);
        // widgetUpdated is reset in onResume and onPause, so the widget is fetched at most once
        // per resume cycle.
        if (!widgetUpdated) {
            fetchWidgetUpdate();
        }

        // call method to refresh notification count in main view
        updateNotification();
    }

    @Override
    public void onResume() {
        // After a logout, the popup-shown flag is cleared so the next successful login binds the
        // popup service again in onSessionStateChange.
        if (getResources().getBoolean(R.bool.setting_whitelabel_alerts)) {
            if (AppSession.logout == true) {
                App.setPopupShownOnce(false);
            }
        }

        if (!AppSession.logout) {
            // The cards are refreshed before super.onResume runs, and only when no logout is in
            // progress.
            forceRefreshCards();
        }

        super.onResume();

        if (App.isMaster() || App.isZalvavik()) {
            // On master or app-level builds, returning home clears any bundle id left in App, for
            // example by CustomTopicListFragment.displayData.
            App.resetBundleId();
        }

        // Rebuilds the vertical topic list from the cached data only when it is empty, so a normal
        // resume keeps the existing list.
        if (topics.size() == 0) {
            loadTopicVerticalList(data);
        }
        widgetUpdated = false;
    }

    /**
     * Update right top page notification icon as well as the count
     * If notification count is 0, the icon will switch to the non-badge image
     */
    public void updateNotification() {
        // The count request needs a session key. Each call creates a new handler and keeps it in
        // nuh so onDestroy can release it.
        if (AppSession.curSessionKey() != null) {
            nuh = new NotificationUpdateHandler(this);
            API api = new API(nuh, getStringArray(R.array.projection_get_notification_count));
            // request the notification count
            api.getUserNotificationsCount();
        } else {
            // no active session, mark the count update as delayed
            delayNotificationCountUpdate = true;
        }
    }

    /**
     * Update notification count on the top right of page
     * @param notificationCount number of unread notifications
     */
    public void updateNotificationCount(int notificationCount) {
        // attempt to find existing notification icon
        ImageView imgNotification = null;
        // getView() is null before the view exists or after it is destroyed. The menu path below
        // is tried in that case too.
        if (getView() != null) imgNotification = getView().findViewById(R.id.imgNotification);
        // The layout icon only switches between read and unread images. The menu action view
        // further down also shows the number.
        if (imgNotification != null) {
            // change the icon only, no count displayed
            if (notificationCount > 0) {
                // unread notification icon
                imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.home_notification_icon_unread));
            } else {
                // no unread notification icon
                imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.home_notification_icon));
            }
        } else {
            // if no notification icon exists, check for custom icon type
            View actionView = null;
            // check if the find item exist for notification
            if (gameParent.menu != null && gameParent.menu.findItem(R.id.option_notification) != null) {
                // get the actionView of R.id.option_notification
                actionView = gameParent.menu.findItem(R.id.option_notification).getActionView();
            }
            // check if actionView exist
            if (actionView != null) {
                // find the notification icon for R.id.btnHomeNotifications
                imgNotification = actionView.findViewById(R.id.btnHomeNotifications);
            }

            // check if image exist
            if (imgNotification != null) {
                // imgNotification can only be non-null here if actionView was found, so the
                // actionView lookup below cannot hit null.
                if (notificationCount > 0) {
                    // unread notification icon
                    imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications));
                } else {
                    // no unread notification icon
                    imgNotification.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications_blank));
                }

                // set listener for clicking the notification icon
                imgNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoActivity(NotificationListActivity.class);
                    }
                });

                // find text view for notification count
                TextView txtNotificationsCount = actionView.findViewById(R.id.txtHomeNotificationsCount);
                // Example: 3 unread shows "3", while 0 shows an empty string so the badge text
                // disappears.
                String displayCount = (notificationCount > 0) ? String.valueOf(notificationCount) : "";
                ComponentUtil.setText(txtNotificationsCount, displayCount);
            }
        }
    }

    private static class NotificationUpdateHandler extends PauseHandler {

        /**
         * A weak reference lets the fragment be collected while an API reply is still pending.
         * processMessage then finds null and drops the reply.
         */
        private final WeakReference<HomeTopicListFragment> fragRef;

        NotificationUpdateHandler(HomeTopicListFragment fragment) {
            fragRef = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            HomeTopicListFragment topicfrag = fragRef.get();
            if (message != null && message.getData() != null && topicfrag != null) {

                // The error and the result are checked on their own, so one message could both
                // report an exception and update the count.
                Exception exception = (Exception) message.getData().getSerializable("error");
                if (exception != null) {
                    topicfrag.handleException(exception);
                }

                MultiMap result = (MultiMap) message.getData().getSerializable("result");
                if (result != null) {
                    int code = result.getInt(C.api.keyName.code);
                    // Only a 200 response changes the icon. Other codes leave the last shown state
                    // in place.
                    if (code == 200) {
                        int notificationCount = result.getInt(C.connection.url.object.unread);
                        // function to update notification count
                        topicfrag.updateNotificationCount(notificationCount);
                    }
                }
            }

        }

    }

    // triggered by event when app session state has been changed
    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionType) {
        // super class
        super.onSessionStateChange(state, exception, sessionType);
        // Binds the popup service at most once per login, and only when alerts are enabled and no
        // logout is underway.
        if (AppSession.isLoggedIn() && (AppSession.logout == false)) {
            if (getResources().getBoolean(R.bool.setting_whitelabel_alerts)) {
                if (App.isPopupShownOnce() == false) {
                    parent.bindPopupService();
                    App.setPopupShownOnce(true);
                }
            }
        }
        // detect request to refresh user cards
        if (AppSession.forceRefresh) {
            // The flag is consumed before refreshing, so one request causes exactly one card
            // refresh and widget fetch.
            AppSession.forceRefresh = false;
            forceRefreshCards();
            fetchWidgetUpdate();
        }

    }

    /**
     * Subscribe to broadcast events
     */
    public void subscribeToEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(PointsUpdateEvent.class, pointsUpdateEventReceiver);
    }

    /**
     * Unsubscribe to broadcast events
     */
    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(pointsUpdateEventReceiver);
    }

    @Override
    public void onPause() {
        // Resets the widget flag so the next displayData after resuming fetches the widget again.
        widgetUpdated = false;
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Undoes subscribeToEvents and releases the notification handler before the parent tears
        // down.
        unsubscribeFromEvents();
        if (nuh != null) {
            nuh.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

}
