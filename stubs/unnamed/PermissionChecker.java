// Small working replacement for an unnamed permission helper that no registry here serves: it
// hands on to the framework's own permission check (API 23).
package unnamed;

import android.content.Context;

public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
