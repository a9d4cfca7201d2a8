package com.fenrera.crossword;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * Shared set-up for the tests: stored player state and view look-ups.
 */
final class TestSupport {
    private TestSupport() {
    }

    static String userJson(String refId) throws Exception {
        return new JSONObject().put("refId", refId).put("name", "Ann").put("email", "ann@example.org")
                .put("gender", "f").put("fbid", "").put("curDevice", "d1").put("deviceHash", "h")
                .put("infoHash", "i").put("created", "2026-01-01").toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
