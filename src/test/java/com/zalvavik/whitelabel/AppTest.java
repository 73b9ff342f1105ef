package com.zalvavik.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort(), "stubs/backend/data.json");
        AppSession.logout = false;
        AppSession.forceRefresh = false;
        AppSession.setTriggerAutoLogin(false);
        new AppSession(AppSession.SessionType.EMAIL);
        App.setPopupShownOnce(false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // runs the main looper until every API request has been answered
    static void settle() throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("API")) thread.join();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return home;
    }

    static List<String> topics(Activity activity) {
        ListView list = activity.findViewById(R.id.lstTopics);
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            titles.add(((MultiMap) list.getItemAtPosition(i)).getString("title"));
        }
        return titles;
    }

    @Test
    public void startShowsTheMasterProjectAndItsTopics() throws Exception {
        MainActivity home = home();
        assertEquals("Green City", ((TextView) home.findViewById(R.id.txtHomeProjectTitle)).getText().toString());
        assertEquals(Arrays.asList("Recycling at home", "Cycle to work"), topics(home));
    }
}
