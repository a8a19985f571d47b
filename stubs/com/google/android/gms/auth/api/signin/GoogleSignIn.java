// Stand-in for the Google sign-in service. The account picker is the device's part: whoever
// hosts the app answers the picker's intent with the chosen account in the EXTRA_ account keys,
// or with EXTRA_STATUS_CODE when sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_GIVEN_NAME = "givenName";
    public static final String EXTRA_FAMILY_NAME = "familyName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    /** The sign-in API's code for a sign-in that failed without saying why. */
    static final int SIGN_IN_FAILED = 12500;

    /** The account signed in on this device, until sign-out. */
    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.hasExtra(EXTRA_STATUS_CODE) || !data.hasExtra(EXTRA_ID)) {
            int code = data == null ? SIGN_IN_FAILED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_FAILED);
            return new Task<>(null, new ApiException(code, "Sign-in failed"));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl));
        signedInAccount = account;
        return new Task<>(account, null);
    }
}
