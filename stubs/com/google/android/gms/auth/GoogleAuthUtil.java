// Stand-in for Google Play services' GoogleAuthUtil: the token is "google:" + the e-mail, which
// the replacement backend's Google login accepts.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String email, String scope) {
        return "google:" + email;
    }
}
