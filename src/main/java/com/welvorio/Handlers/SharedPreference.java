/*
 * Static helpers over one private preferences file that hold an ad counter and a short list of
 * recent TextBooks. The counter is stored as a string and compared with adThreshold. The list is
 * stored as Gson JSON under its own key, and addFavorite loads it, changes it and writes it back
 * whole.
 */
package com.welvorio.Handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.welvorio.Objects.TextBook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {

    private static final String PREFS_NAME = "MOST_RECENT";
    private static final String FAVORITES = "LAST_FOUR";
    private static final String AD_COUNT = "NUM_OF_ADS";
    public static int adThreshold = 5;

    /**
     * Returns true once the stored count has reached adThreshold, and then writes 0 so counting
     * restarts. With threshold 5 and no stored value, the first five calls store 1, 2, 3, 4 and 5
     * and return false. The sixth call stores 0 and returns true, and the seventh stores 1. A
     * stored value that does not parse counts as 0 and becomes 1.
     */
    public static boolean incrementAdCounter(Context context) {
        boolean adDecision = false;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String jsonCount = "0";
        Log.d("-", "" + settings.contains(AD_COUNT) + " incrementAdCounter: " + settings.getString(
                AD_COUNT, null));
        if ( settings.contains(AD_COUNT) ) {
            int temp = 0;
            try {
                temp = Integer.parseInt( settings.getString(AD_COUNT, null) );
            }
            catch (NumberFormatException nfe) {
            }
            if (temp < adThreshold) {
                jsonCount = "" + (++temp);
            }
            else {
                adDecision = true;
            }
            Log.d("#", "incrementAdCounter: " + jsonCount);
        }
        else {
            jsonCount = "1";
        }
        editor.putString(AD_COUNT, jsonCount);
        editor.commit();
        return adDecision;
    }

    public static void resetAdCounter(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String jsonCount = "0";
        editor.putString(AD_COUNT, jsonCount);
        editor.commit();
    }

    private static void storeFavorites(Context context, List favorites) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored yet. Otherwise it returns a new, mutable ArrayList copy,
     * so callers can add to it and remove from it.
     */
    public static ArrayList loadFavorites(Context context) {
        List favorites = null;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ( settings.contains(FAVORITES) ) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            TextBook[] favoriteItems = gson.fromJson(jsonFavorites, TextBook[].class);

            favorites = new ArrayList(Arrays.asList(favoriteItems));
        }
        return (ArrayList) favorites;
    }

    public static void addFavorite(Context context, TextBook textbook) {
        List favorites = loadFavorites(context);
        if (favorites == null)
        {
            favorites = new ArrayList();
            favorites.add(textbook);
        }
        else if ( !favorites.contains(textbook) )
        {
            // Keeps the list at four entries at most. When four are stored, the one at index 3 is
            // dropped before the new book goes in front, so the result is still four, newest
            // first. A book the list already contains, by its equals, stays where it is.
            if ( favorites.size() > 3 )
            {
                favorites.remove(3);
            }
            favorites.add(0, textbook);
        }
        storeFavorites(context, favorites);
    }
}
