/*
 * Small null and range checks for strings and JSON fields, plus list conversions.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

final class Utils {
    static final boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static final boolean isNullOrEmpty(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null; otherwise the text from
        // optString is tested for emptiness.
        return obj.isNull(key) || obj.optString(key).isEmpty();
    }

    static final boolean isNullOrZeroOrNegative(JSONObject obj, String key) {
        // optInt gives 0 for a value that isn't a number, so such a value counts as zero.
        return obj.isNull(key) || obj.optInt(key) <= 0;
    }

    static final boolean isNullOrZeroOrNegativeLong(JSONObject obj, String key) {
        return obj.isNull(key) || obj.optLong(key) <= 0;
    }

    static final int[] toIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            // A null element throws here when it is unboxed.
            array[i] = list.get(i);
        }
        return array;
    }

    static final String join(String separator, List<String> list) {
        return TextUtils.join(separator, list);
    }
}
