/*
 * Stand-in for the support library's permission check (ContextCompat.checkSelfPermission, kept
 * under the short name the app calls): it hands on to the platform's check.
 */
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
