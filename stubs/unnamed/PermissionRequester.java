// Small working replacement for an unnamed permission helper that no registry here serves: it
// hands on to the framework's own permission request and rationale calls (API 23).
package unnamed;

import android.app.Activity;

public final class PermissionRequester {

    private PermissionRequester() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
