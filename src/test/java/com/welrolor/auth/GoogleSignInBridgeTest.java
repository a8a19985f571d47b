/*
 * Drives GoogleSignInBridge against the sign-in stub on a Robolectric activity. signIn must start
 * the picker intent for result, carrying the server client id, and the test answers that intent
 * through the shadow activity as the picker would. Each callback becomes one string in a shared
 * list, so a test compares the whole callback sequence for success, cancel, failure code and
 * sign-out.
 */
package com.welrolor.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInBridgeTest {
    private static final String SERVER_CLIENT_ID = "server-client-id";

    private final List<String> results = new ArrayList<>();
    /**
     * Joins the success fields with "|" in callback argument order, so the bridge passing two
     * arguments in swapped order changes the string; failures keep only the code.
     */
    private final GoogleSignInBridge.Callback callback = new GoogleSignInBridge.Callback() {
        @Override
        public void onSuccess(String idToken, String googleId, String email, String displayName,
                              String givenName, String familyName, String pictureUrl) {
            results.add(String.join("|", "success", idToken, googleId, email, displayName,
                    givenName, familyName, pictureUrl));
        }

        @Override
        public void onFailure(int code, String message) {
            results.add("failure|" + code);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling the main looper runs work the bridge posted before the started intent is read; the
     * intent also carries the EXTRA_ID of any account the stub still holds as signed in.
     */
    private Intent startSignIn() {
        GoogleSignInBridge.signIn(activity, SERVER_CLIENT_ID, callback);
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(SERVER_CLIENT_ID, started.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        return started.intent;
    }

    /**
     * Idles the looper after delivering the result so the callback has run before the test
     * asserts.
     */
    private void answer(Intent picker, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(picker, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent account() {
        return new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "1234")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann Lee")
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Lee")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://example.com/ann.png");
    }

    @Test
    public void accountAnsweredReachesOnSuccess() {
        answer(startSignIn(), Activity.RESULT_OK, account());

        assertEquals(List.of("success|token|1234|ann@example.com|Ann Lee|Ann|Lee|https://example.com/ann.png"),
                results);
    }

    @Test
    public void pickerClosedOrFailedReachesOnFailure() {
        answer(startSignIn(), Activity.RESULT_CANCELED, null);
        answer(startSignIn(), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));

        // The stub gives a null intent 12500, so the 12501 for a cancel, the sign-in API's cancel
        // code, comes from the bridge; an answer carrying EXTRA_STATUS_CODE 7 passes 7 through.
        assertEquals(List.of("failure|12501", "failure|7"), results);
    }

    @Test
    public void signOutForgetsTheAccount() {
        answer(startSignIn(), Activity.RESULT_OK, account());
        // The stub keeps the account from a successful answer and puts its id in the next picker
        // intent; signOut clears it, so the following intent has no id.
        assertEquals("1234", startSignIn().getStringExtra(GoogleSignIn.EXTRA_ID));

        GoogleSignInBridge.signOut(activity, SERVER_CLIENT_ID);

        assertNull(startSignIn().getStringExtra(GoogleSignIn.EXTRA_ID));
    }
}
