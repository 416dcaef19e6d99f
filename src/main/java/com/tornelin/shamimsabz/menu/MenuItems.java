/*
 * Supplies the labels and icon resources of the app's menu as two lists in matching order, seven
 * entries each, so a title and an icon belong together when they share an index. Each call builds
 * a new list, so adding or moving an entry means changing both methods in the same way.
 */
package com.tornelin.shamimsabz.menu;

import com.tornelin.shamimsabz.R;

import java.util.ArrayList;

public class MenuItems {
    public final static ArrayList<String> getTitles(){
        ArrayList<String> titles = new ArrayList<>();
        titles.add("Categories");
        titles.add("Favorites");
        titles.add("Weather");
        titles.add("Currency rates");
        titles.add("Our website");
        titles.add("About creator");
        titles.add("Send Application");
        return titles;
    }
    public final static ArrayList<Integer> getIcons(){
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.menu_category);
        icons.add(R.drawable.menu_favorite);
        icons.add(R.drawable.menu_weather);
        icons.add(R.drawable.menu_bazaar);
        icons.add(R.drawable.menu_site);
        icons.add(R.drawable.menu_about);
        icons.add(R.drawable.menu_share);
        return icons;
    }
}
