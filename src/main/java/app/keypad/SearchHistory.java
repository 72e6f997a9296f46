/*
 * Stores recent search queries as JSON in the SharedPreferences file and key both named
 * tv_search_history. loadSearchHistory parses that string into a ProtoBuffer whose data list holds
 * distinct trimmed queries. saveSearchQuery loads it, moves the new query to the front and trims
 * to the buffer's size. It writes back only when the serialized form changed.
 */
package app.keypad;

import media.ProtoBuffer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 搜索历史的读取、去重裁剪与保存
public abstract class SearchHistory {
    public static final String[] ALPHANUMERIC_CHARS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * Returns true only after a write. A null context, a blank query, or a query already first
     * leaves the JSON unchanged and returns false. Example: [a, b, c] plus b gives [b, a, c],
     * which is written.
     */
    public static boolean saveSearchQuery(Context context, String query) {
        if (context == null) return false;
        ProtoBuffer history = loadSearchHistory(context);
        String before = history.toJsonString();
        ArrayList items = (ArrayList) history.data;
        String normalized = query == null ? "" : query.trim();
        if (!normalized.isEmpty()) {
            items.remove(normalized);
            items.add(0, normalized);
            while (items.size() > history.size) {
                items.remove(items.size() - 1);
            }
        }
        if (!before.equals(history.toJsonString())) {
            // commit writes synchronously before returning.
            context.getSharedPreferences("tv_search_history", 0).edit()
                    .putString("tv_search_history", history.toJsonString()).commit();
            return true;
        }
        return false;
    }

    public static ProtoBuffer loadSearchHistory(Context context) {
        if (context == null) return new ProtoBuffer(6, false);
        SharedPreferences prefs = context.getSharedPreferences("tv_search_history", 0);
        String raw = prefs.getString("tv_search_history", "");
        ProtoBuffer history = new ProtoBuffer(6, false);
        ArrayList items = (ArrayList) history.data;
        String normalized = raw == null ? "" : raw.trim();
        if (!normalized.isEmpty()) {
            try {
                // Accepts items either under a data_json object or at the top level.
                JSONObject root = new JSONObject(normalized);
                JSONObject dataJson = root.optJSONObject("data_json");
                JSONArray itemArray = (dataJson != null ? dataJson : root).optJSONArray("items");
                if (itemArray != null) {
                    Set uniqueItems = new LinkedHashSet<>();
                    for (int i = 0; i < itemArray.length(); i++) {
                        String value = itemArray.optString(i, "");
                        value = value == null ? "" : value.trim();
                        if (!value.isEmpty()) {
                            uniqueItems.add(value);
                        }
                        // Stops once the distinct non-blank values reach the buffer's size, so any
                        // later entries are ignored.
                        if (uniqueItems.size() >= history.size) {
                            break;
                        }
                    }
                    items.addAll(uniqueItems);
                }
            } catch (JSONException | RuntimeException e) {
                // Any parse failure yields an empty history rather than a partial one.
                items.clear();
            }
        }
        return history;
    }

    public static int columnCountFor(int width) {
        int usableWidth = Math.max(0, width - 48);
        // Both clamp bounds are 6, so count starts at 6 for every width. The loop condition count
        // > 6 then never holds, and 6 is returned.
        int count = Math.max(6, Math.min(6, (int) Math.floor((usableWidth + 16) / 216f)));
        while (count > 6 && Math.round((usableWidth - ((count - 1) * 16f)) / count) < 155) {
            count--;
        }
        return count;
    }
}
