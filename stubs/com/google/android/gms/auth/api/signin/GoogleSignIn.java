// Stand-in for Google sign-in's GoogleSignIn: reads the account from the chooser's result extras
// "email" and "displayName"; no intent or no e-mail fails with ApiException.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) return new Task<>(null, new ApiException("sign-in cancelled or failed"));
        return new Task<>(new GoogleSignInAccount(email, data.getStringExtra("displayName")), null);
    }
}
