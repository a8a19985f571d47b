// Stand-in for the Google sign-in service: opens the account picker and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The account picker's intent, with the options and the account still signed in, if any. */
    public Intent getSignInIntent() {
        GoogleSignInAccount signedIn = GoogleSignIn.signedInAccount;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.emailRequested)
                .putExtra(GoogleSignIn.EXTRA_ID, signedIn == null ? null : signedIn.getId());
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return new Task<>(null, null);
    }
}
