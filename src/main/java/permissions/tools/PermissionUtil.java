/*
 * Checks runtime permissions with ContextCompat, one at a time or as a list. The list passes only
 * when all are granted.
 */
package permissions.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission in the list is granted.
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        // The check stops at the first missing permission, and an empty list answers true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
