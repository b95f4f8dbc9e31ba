package com.rentevio.stub.gateway;

import com.google.gson.JsonObject;
import java.util.List;

/** One page of a list: the items after a cursor (an item's id, or a number as an offset). */
final class Page {
    final List<JsonObject> items;
    /** The id of the page's last item (after the last item, a cursor whose page is empty), or "" for an empty page. */
    final String next;

    private Page(List<JsonObject> items, String next) {
        this.items = items;
        this.next = next;
    }

    static Page of(List<JsonObject> all, String cursor, int count, String idKey) {
        int start = 0;
        if (cursor != null && !cursor.isEmpty()) {
            start = -1;
            for (int i = 0; i < all.size(); i++) {
                if (J.str(all.get(i), idKey).equals(cursor)) {
                    start = i + 1;
                    break;
                }
            }
            if (start < 0) start = offset(cursor);
        }
        return at(all, start, count, idKey);
    }

    static Page at(List<JsonObject> all, int start, int count, String idKey) {
        if (count <= 0) count = 20;
        start = Math.max(0, Math.min(start, all.size()));
        int end = Math.min(all.size(), start + count);
        List<JsonObject> items = all.subList(start, end);
        String next = items.isEmpty() ? "" : J.str(items.get(items.size() - 1), idKey);
        return new Page(items, next);
    }

    private static int offset(String cursor) {
        try {
            return Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
