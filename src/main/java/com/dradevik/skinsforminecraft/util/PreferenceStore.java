/*
 * Persists counters and a favourites map in the private "SkinsForMinecraft" preferences file. Each
 * setter opens a new editor, writes one key and commits synchronously, so the value is stored when
 * it returns. Getters fall back to fixed defaults when a key is absent. Favourites are stored as a
 * single Gson JSON string.
 */
package com.dradevik.skinsforminecraft.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PreferenceStore {

    SharedPreferences.Editor editor;
    Context context;

    SharedPreferences preferences;

    Gson gson = new Gson();
    public PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("SkinsForMinecraft", Context.MODE_PRIVATE);
    }

    // opens a fresh editor for the next write
    public void startEdit() {
        // Each call replaces the shared editor, so every setter calls this first and commits only
        // its own pending change.
        editor = preferences.edit();
    }

    public void setLastCount(long lastCount) {
        startEdit();
        editor.putLong("LastCount", lastCount);
        editor.commit();
    }

    public long getLastCount() {
        return preferences.getLong("LastCount", 9990 );
    }

    public void setAdsCount(long adsCount) {
        startEdit();
        editor.putLong("AdsCount", adsCount);
        editor.commit();
    }

    public long getAdsCount() {
        return preferences.getLong("AdsCount", 10 );
    }

    public void setTotalSkins(long totalskins) {
        startEdit();
        editor.putLong("TotalSkins", totalskins);
        editor.commit();
    }

    public long getTotalSkins() {
        return preferences.getLong("TotalSkins", 10000 );
    }
    public void setUpdateCatch(long updatecatch) {
        startEdit();
        editor.putLong("UpdateCatch", updatecatch);
        editor.commit();
    }

    public long getUpdateCatch() {
        return preferences.getLong("UpdateCatch", 1 );
    }


    public void saveFavourites(HashMap<String, String> favourites) {
        startEdit();
        Log.i ("HashMapFavourite: ", gson.toJson(favourites));
        editor.putString("HashMapFavourite", gson.toJson(favourites));
        editor.commit();
    }

    public HashMap<String, String> loadFavourites() {
        HashMap<String, String> favourites = new HashMap<>();
        // With nothing stored, the default is the empty map's text "{}", which Gson parses into an
        // empty map rather than null.
        String json = preferences.getString("HashMapFavourite", ""+ favourites);
        if (json == null) {
            favourites = new HashMap<>();
        }
        // The anonymous TypeToken subclass keeps the HashMap<String, String> type argument at
        // runtime, so Gson builds that type instead of a raw map.
        Type type = new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


}
