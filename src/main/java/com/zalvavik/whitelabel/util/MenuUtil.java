package com.zalvavik.whitelabel.util;

import android.content.res.Resources;
import android.os.Bundle;

import com.zalvavik.whitelabel.R;

import java.util.ArrayList;

public class MenuUtil {

    public static Bundle getMenuBuilderForHomeScreen(Resources res, boolean searchChallenges, boolean selectTopic,
                                                     boolean gameCategories, boolean about, boolean referPlayer) {
        boolean[] shown = {searchChallenges, selectTopic, gameCategories, about, referPlayer, true};
        int[] ids = {R.id.option_search_challenges, R.id.option_select_topic, R.id.option_game_categories,
                R.id.option_about, R.id.option_refer_player, R.id.option_logout};
        int[] titles = {R.string.option_search_challenges, R.string.option_select_topic, R.string.option_game_categories,
                R.string.option_about, R.string.option_refer_friend, R.string.option_logout};
        ArrayList<Integer> itemIds = new ArrayList<>();
        ArrayList<String> itemTitles = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (shown[i]) {
                itemIds.add(ids[i]);
                itemTitles.add(res.getString(titles[i]));
            }
        }
        Bundle menu = new Bundle();
        menu.putIntegerArrayList("ids", itemIds);
        menu.putStringArrayList("titles", itemTitles);
        return menu;
    }
}
