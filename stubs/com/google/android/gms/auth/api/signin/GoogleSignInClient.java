// Stand-in for Google sign-in's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    GoogleSignInClient() {}

    /** The account chooser's intent; its result carries the extras "email" and "displayName". */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
