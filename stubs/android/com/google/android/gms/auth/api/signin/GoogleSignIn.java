/*
 * Stand-in for Google Sign-In, a sign-in service that no registry serves. The sign-in screen's
 * reply carries "statusCode" (0 on success) and the account's "id", "idToken", "email" and
 * "displayName"; no reply counts as status 8, an internal error.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int statusCode = data == null ? 8 : data.getIntExtra("statusCode", 8);
        if (statusCode != 0) {
            return new Task<>(null, new ApiException(statusCode));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("email"), data.getStringExtra("displayName")), null);
    }
}
