/*
 * Builds the Bundle the option menu dialog reads. It holds parallel "ids" and "titles" lists with
 * only the enabled home-screen options, in a fixed order. Logout is always present and always
 * last.
 */
package com.zalvavik.whitelabel.util;

import android.content.res.Resources;
import android.os.Bundle;

import com.zalvavik.whitelabel.R;

import java.util.ArrayList;

public class MenuUtil {

    public static Bundle getMenuBuilderForHomeScreen(Resources res, boolean searchChallenges, boolean selectTopic,
                                                     boolean gameCategories, boolean about, boolean referPlayer) {
        // Indexes match items below; the final true keeps logout in every menu.
        boolean[] shown = {searchChallenges, selectTopic, gameCategories, about, referPlayer, true};
        int[][] items = {{R.id.option_search_challenges, R.string.option_search_challenges}, {R.id.option_select_topic, R.string.option_select_topic},
                {R.id.option_game_categories, R.string.option_game_categories}, {R.id.option_about, R.string.option_about},
                {R.id.option_refer_player, R.string.option_refer_friend}, {R.id.option_logout, R.string.option_logout}};
        Bundle menu = new Bundle();
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // With only selectTopic and about true, this yields the ids for select topic, about and
        // logout and their three titles, in that order.
        for (int i = 0; i < items.length; i++) {
            if (shown[i]) {
                ids.add(items[i][0]);
                titles.add(res.getString(items[i][1]));
            }
        }
        menu.putIntegerArrayList("ids", ids);
        menu.putStringArrayList("titles", titles);
        return menu;
    }
}
