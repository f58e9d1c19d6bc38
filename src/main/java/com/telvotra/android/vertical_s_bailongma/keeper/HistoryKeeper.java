package com.telvotra.android.vertical_s_bailongma.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Snap;

/**
 * Keeps what the user has watched on the device: the snaps, the last watched first and each once,
 * at most MAX of them, as JSON under "snaps" in the "history" preferences.
 */
public class HistoryKeeper {

    private static final int MAX = 100;

    public void recordSnapHis(Snap snap) {
        SharedPreferences prefs = Session.getInstance().getContext().getSharedPreferences("history", Context.MODE_PRIVATE);
        // The new snap goes first; older entries follow in their order, skipping its qudianId and
        // stopping at MAX.
        JsonArray snaps = new JsonArray();
        snaps.add(new Gson().toJsonTree(snap));
        for (JsonElement old : JsonParser.parseString(prefs.getString("snaps", "[]")).getAsJsonArray()) {
            // With 100 stored and a new id, the oldest drops. When the id is already stored, its
            // old entry is replaced by the new one at the front.
            if (snaps.size() < MAX && !old.getAsJsonObject().get("qudianId").getAsString().equals(snap.qudianId)) {
                snaps.add(old);
            }
        }
        prefs.edit().putString("snaps", snaps.toString()).apply();
    }
}
