/*
 * Robolectric end-to-end tests that drive real activities against a local test backend. Before
 * each test the backend starts on the port of the api_url resource. Helpers start activities, tap
 * views, read list and dialog titles, and inspect the next started intent. After each step settle
 * drains the main looper and joins the "API" threads, so replies are applied before assertions.
 * Each test begins with a fresh logged-out AppSession. login stores a fixed session key and can
 * arm auto-login.
 */
package com.zalvavik.whitelabel;

import android.app.*;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import backend.BackendServer;
import im.delight.android.webview.AdvancedWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String WEB = "https://whitelabel.example.com/";
    static HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The server is static, so the previous test's server can be stopped before the same port
        // is bound again.
        if (server != null) server.stop(0);
        // The port comes from api_url so API requests reach this server, and data.json supplies
        // its replies.
        server = BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort(), "stubs/backend/data.json");
        // Reset because the flag is static and an earlier test may have left it set.
        AppSession.logout = false;
        // Constructing makes a key-less session active, so every test starts logged out.
        new AppSession(AppSession.SessionType.EMAIL);
    }

    // idles until API calls are answered
    static void settle() throws InterruptedException {
        // Loops because one handler callback can start another API call, such as a reload. It ends
        // only when the looper stays idle after the joins.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Matches the name API gives its worker threads; join waits until the reply has
                // been posted.
                if (thread.getName().equals("API")) thread.join();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    static void login(boolean autoLogin) {
        MultiMap params = new MultiMap();
        params.putString("session_key", "anna");
        AppSession.getActiveSession().webViewCompleteLogin(params);
        // With true, the next AppSession.setStatusCallback, made in the list fragment's onResume,
        // reports an opened session once.
        AppSession.setTriggerAutoLogin(autoLogin);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        // setup runs create, start and resume, and settle then delivers any replies requested
        // during them.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    static MainActivity home() throws InterruptedException {
        return start(MainActivity.class, null);
    }

    static TopicListActivity bundle(int id) throws InterruptedException {
        return start(TopicListActivity.class, new Intent().putExtra(TopicListFragment.BUNDLE_ID, id));
    }

    static Intent next() {
        // Pops the next start recorded by the application shadow, or returns null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T tap(T activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
        return activity;
    }

    // topic or dialog titles; taps the one given
    static String titles(Activity activity, String tap) throws InterruptedException {
        // A null activity means reading the latest dialog's list instead of the topic list.
        ListView list = activity == null ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() : activity.findViewById(R.id.lstTopics);
        String titles = "";
        // Begins after the header rows, so the home header isn't counted.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Dialog rows can be MultiMaps or plain Strings, depending on the adapter behind them.
            String title = item instanceof MultiMap ? ((MultiMap) item).getString("title") : (String) item;
            titles += title + ";";
            // Clicks every row whose title matches; a null tap clicks nothing.
            if (title.equals(tap)) list.performItemClick(null, i, i);
        }
        settle();
        return titles;
    }

    static String menu(Activity home, String item) throws InterruptedException {
        // Opens the overflow dialog; a null item only reads its titles.
        tap(home, R.id.btnHomeOverflow);
        return titles(null, item);
    }

    static boolean unread(Activity home) {
        // Compares drawable constant states to tell whether the unread icon is showing.
        return ((ImageView) home.findViewById(R.id.imgNotification)).getDrawable().getConstantState()
                == home.getDrawable(R.drawable.home_notification_icon_unread).getConstantState();
    }

    static PopupWebviewActivity popup(String url, String... extras) throws InterruptedException {
        // The popup always loads WEB, and url only goes to onPageFinished, so a test can report a
        // different finished page.
        Intent intent = new Intent().putExtra("url", WEB);
        // Each named extra is set to true, such as SAMLLOGIN or showActionBar.
        for (String extra : extras) intent.putExtra(extra, true);
        PopupWebviewActivity popup = start(PopupWebviewActivity.class, intent);
        shadowOf(web(popup)).getWebViewClient().onPageFinished(web(popup), url);
        return popup;
    }

    static AdvancedWebView web(Activity popup) {
        return popup.findViewById(R.id.wvPopup);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theHomeShowsTheProjectAndOpensATappedTopic() throws Exception {
        MainActivity home = home();
        assertEquals("Green City", ((TextView) home.findViewById(R.id.txtHomeProjectTitle)).getText().toString());
        // Tapping a topic starts a TopicListActivity for it, and next hands that intent to start.
        titles(home, "Bins");
        assertEquals("Sort;Compost;", titles(start(TopicListActivity.class, next()), null));
        home();
        // A fresh home screen is expected to leave App's bundle id at 0.
        assertEquals(0, App.getBundleId());
    }

    @Test
    public void anOpenedSessionShowsAlertsOncePointsNotificationsAndTheTeamPage() throws Exception {
        // Auto-login is armed, so the home screen's resume reports an opened session and is
        // expected to open the alerts page.
        login(true);
        MainActivity home = home();
        assertEquals(WEB + "alerts", next().getStringExtra("url"));
        assertEquals("120", ((TextView) home.findViewById(R.id.txtHomeUserPoints)).getText().toString());
        assertTrue(unread(tap(home, R.id.btnHomeNotifications)));
        assertEquals(2, start(NotificationListActivity.class, next()).getListView().getCount());
        login(true);
        // Arming again for a second home screen must not reopen alerts, and it is expected to show
        // no unread marker.
        assertFalse(unread(home()));
        assertNull(next());
        tap(home, R.id.imgHomeTeamPhoto);
        assertEquals(WEB + "team", next().getStringExtra("url"));
    }

    @Test
    public void theOverflowMenuOffersWhatTheProjectHasAndEachOptionWorks() throws Exception {
        login(false);
        // All five optional entries appear for this project, followed by Log out.
        assertEquals("Search challenges;Select topic;Categories;About;Refer a friend;Log out;", menu(home(), "Select topic"));
        titles(null, "Bikes");
        // Choosing a topic from the picker is expected to open id 7.
        assertEquals(7, next().getIntExtra(TopicListFragment.BUNDLE_ID, 0));
        menu(home(), "About");
        assertEquals("Green City", start(TourActivity.class, next()).getActionBar().getTitle());
        menu(home(), "Refer a friend");
        // The popup opened from Refer a friend is expected to load with the session key as a
        // Bearer header.
        assertEquals("Bearer anna", shadowOf(web(start(PopupWebviewActivity.class, next()))).getLastAdditionalHttpHeaders().get("Authorization"));
        menu(home(), "Log out");
        // Log out restarts MainActivity, and the logged-out home shows no topics and a shorter
        // menu.
        MainActivity restarted = start(MainActivity.class, next());
        assertEquals("", titles(restarted, null));
        assertEquals("Select topic;About;Log out;", menu(restarted, null));
    }

    @Test
    public void searchCategoriesAndCategoryButtonsShowOnlyTheirTopicsOrSayNoneAreLeft() throws Exception {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu(controller.get(), "Search challenges");
        // newIntent delivers the search to the existing activity, which runs onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "KE"));
        settle();
        assertEquals("Bikes;", titles(controller.get(), null));
        MainActivity home = home();
        menu(home, "Categories");
        titles(null, "Waste");
        assertEquals("Bins;", titles(home, null));
        // Bundle 5's category button filters its list. The topic-list button is expected to be
        // hidden, which the fragment does when a reply lacks categories.
        TopicListActivity page = tap(bundle(5), R.id.btnHomeTopicCat101);
        assertEquals("Sort;", titles(page, null));
        assertEquals(View.GONE, page.findViewById(R.id.btnHomeTopicList).getVisibility());
        tap(page, R.id.btnHomeTopicCat301);
        assertEquals("No events or workshops yet", toast());
        tap(page, R.id.btnHomeTopicCat302);
        assertEquals("No FAQ or feedback yet", toast());
        // Bundle 99 is expected to return an error reply whose text is toasted.
        bundle(99);
        assertEquals("No games yet", toast());
        // With the server stopped, the request fails and handleException toasts the exception
        // text.
        server.stop(0);
        home();
        assertTrue(toast().contains("ConnectException"));
    }

    @Test
    public void theQrScannerOpensTheScannedLinkOrSaysThereIsNone() throws Exception {
        TopicListActivity page = tap(bundle(5), R.id.btnHomeQRScanner);
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        // The first photo has no QR code and should toast. The second should return a link that
        // the page opens in the popup web view.
        for (String photo : new String[] {"src/main/res/drawable/home_notification_icon.png", "src/test/resources/qr.png"}) {
            var scanner = shadowOf(start(QrScannerActivity.class, scan));
            scanner.receiveResult(scanner.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", BitmapFactory.decodeFile(photo)));
            // Passes the scanner's result back to the page as if the camera round trip had
            // finished.
            shadowOf(page).receiveResult(scan, scanner.getResultCode(), scanner.getResultIntent());
        }
        assertEquals("No QR code found", toast());
        assertEquals(WEB + "quiz", next().getStringExtra("url"));
    }

    @Test
    public void thePopupWebViewShowsItsPagesAndActsOnLoginRegistrationAndTeamPages() throws Exception {
        PopupWebviewActivity popup = popup(WEB, "showActionBar");
        assertEquals(View.VISIBLE, popup.findViewById(R.id.action_bar).getVisibility());
        // The popup window is expected to set FLAG_SECURE.
        assertTrue(shadowOf(popup.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_SECURE));
        assertEquals(View.GONE, popup(WEB, "ISVIDEO", "showActionBar").findViewById(R.id.action_bar).getVisibility());
        var pdf = Robolectric.buildActivity(PopupWebviewActivity.class, new Intent().putExtra("ISPDF", true)).setup();
        // Pausing a PDF popup is expected to clear the web view cache.
        assertTrue(shadowOf(web(pdf.pause().get())).wasClearCacheCalled());
        popup(WEB + "?success=true&session_key=%", "SAMLLOGIN");
        popup("https://example.org/?success=true&session_key=anna", "SAMLLOGIN");
        // Neither the malformed key nor the page on another host is expected to log in.
        assertFalse(AppSession.isLoggedIn());
        popup(WEB + "?success=true&remember&session_key=anna", "SAMLLOGIN");
        // Only the remember variant on the web host is expected to store the key.
        assertEquals("anna", AppSession.curSessionKey());
        popup(WEB + "?completed=true", "COMPLETEREGISTRATION");
        // Completing registration is expected to start MainActivity.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        AppSession.logout = true;
        // Login intercept is expected to finish the popup and clear the logout flag.
        assertTrue(popup(WEB + "?completed=true", "LOGININTERCEPT").isFinishing() && !AppSession.logout);
        assertTrue(popup(WEB + "?created=true", "TEAMCREATE").isFinishing());
    }
}
