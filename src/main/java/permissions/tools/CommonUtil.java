package permissions.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps small values in the app's SharedPreferences file of the given name.
 */
public class CommonUtil {
    public static void saveSettingNote(Context context, String fileName, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * A key that was never saved reads "0".
     */
    public static String getSettingNote(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "0");
    }
}
