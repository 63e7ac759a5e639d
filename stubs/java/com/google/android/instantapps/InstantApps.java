// Small stand-in written for this project for the Google Play Instant Apps library
// (com.google.android.instantapps). This build is never an instant app and has no store.
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class InstantApps {

    private InstantApps() {
    }

    /** Always false: this build is an installed app, never an instant app. */
    public static boolean isInstantApp(Context context) {
        return false;
    }

    /** Does nothing and returns false: there is no store to prompt for an install. */
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent,
                                            int requestCode, String referrer) {
        return false;
    }
}
