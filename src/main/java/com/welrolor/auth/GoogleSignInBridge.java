/*
 * Starts the Google Sign-In account picker from an Activity and hands the outcome to a Callback.
 * signIn builds a client that asks for an ID token for serverClientId and for the email. It gives
 * that client and the callback to a headless SignInFragment, which launches the picker in
 * onCreate, answers in onActivityResult and then removes itself. signOut builds a client with the
 * same options and only logs a failure. Both post their work to the Activity's UI thread, so they
 * can be called from any thread.
 */
package com.welrolor.auth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Native Google account picker that reports the signed-in account through a {@link Callback}.
 */
public final class GoogleSignInBridge {
    private static final String TAG = GoogleSignInBridge.class.getSimpleName();

    /** Completion callbacks are delivered from the Activity thread. */
    public interface Callback {
        void onSuccess(String idToken, String googleId, String email, String displayName,
                       String givenName, String familyName, String pictureUrl);

        void onFailure(int code, String message);
    }

    private GoogleSignInBridge() {
    }

    public static void signIn(Activity activity, String serverClientId, Callback callback) {
        activity.runOnUiThread(() -> {
            SignInFragment fragment = new SignInFragment();
            // The fields are set before the transaction is committed, so the fragment's onCreate,
            // which runs after the commit, finds client set and starts the picker.
            fragment.client = createClient(activity, serverClientId);
            fragment.callback = callback;
            // commitAllowingStateLoss lets the fragment be added even after the Activity has saved
            // its state, where commit would throw.
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(fragment, SignInFragment.TAG)
                    .commitAllowingStateLoss();
        });
    }

    public static void signOut(Activity activity, String serverClientId) {
        // A new client with the same options as signIn is created only to sign out. Success is
        // silent, and a failure only reaches the log.
        activity.runOnUiThread(() -> createClient(activity, serverClientId)
                .signOut()
                .addOnFailureListener(error -> Log.w(TAG, "Google sign-out failed", error)));
    }

    private static GoogleSignInClient createClient(Activity activity, String serverClientId) {
        // requestIdToken makes the account carry an ID token meant for serverClientId, and
        // requestEmail lets getEmail return the address.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    /** Retained Fragment keeps the callback alive across configuration changes. */
    public static final class SignInFragment extends Fragment {
        private static final String TAG = "com.welrolor.auth.GoogleSignInFragment";
        private static final int RC_SIGN_IN = 9010;

        private GoogleSignInClient client;
        private Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            // A restored fragment, or one whose client was never set, does not launch the picker
            // again. The picker is started only on the first creation that comes through signIn.
            if (savedInstanceState == null && client != null) {
                startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != RC_SIGN_IN) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // The callback is taken and cleared first, so it fires at most once. The fragment
            // removes itself whatever the outcome.
            Callback pendingCallback = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // With no callback held, for example when the system recreated the fragment without
            // signIn's fields, the result is dropped with a warning.
            if (pendingCallback == null) {
                Log.w(TAG, "Sign-in result arrived without a callback");
                return;
            }
            // A cancelled picker without data is reported as sign-in status code 12501.
            if (data == null && resultCode == Activity.RESULT_CANCELED) {
                pendingCallback.onFailure(12501, "Account picker closed without a result");
                return;
            }
            try {
                // getResult throws ApiException when the sign-in task failed. A missing photo URL
                // is passed on as null rather than converted to text.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class);
                pendingCallback.onSuccess(
                        account.getIdToken(),
                        account.getId(),
                        account.getEmail(),
                        account.getDisplayName(),
                        account.getGivenName(),
                        account.getFamilyName(),
                        account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
            } catch (ApiException exception) {
                // The ApiException's status code and message go to the callback unchanged.
                pendingCallback.onFailure(exception.getStatusCode(), exception.getMessage());
            }
        }
    }
}
