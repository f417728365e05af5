// Stand-in for Google sign-in, which needs Google Play services that this machine lacks.
// Contract: the sign-in Intent carries ACTION_SIGN_IN; the sign-in service answers with a result
// Intent whose extras EXTRA_DISPLAY_NAME and EXTRA_EMAIL name the chosen account. A result without
// an email (a cancelled sign-in, or no result at all) gives a failed Task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_EMAIL = "email";
    /** Status code of a sign-in that ended without an account. */
    public static final int SIGN_IN_CANCELLED = 16;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_DISPLAY_NAME), email), null);
    }
}
