/*
 * Plays the host game once through every job: advertising id read, log collection, Google sign-in
 * answered through the picker, sign-out, secure storage, both CancelReason constructors and a
 * BoundaryCalculationWorker, printing what each returns. The keystore provider is installed first
 * because SecureStore runs later in the same test. The main looper is idled after each sign-in
 * call and answer so posted work runs before the picker intent or the callback output is read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelretro.appsflyerwrapper.AdvertisingIdReader;
import com.pelretro.appsflyerwrapper.AppsFlyerLogCollector;
import com.velvetec.location.BoundaryCalculationWorker;
import com.velvetec.location.CancelReason;
import com.welrolor.auth.GoogleSignInBridge;
import com.welrolor.secure.SecureStore;

import device.keystore.AndroidKeyStoreProvider;

import android.location.GpsSatellite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Security;

/** Plays the calling game's part: runs every job once and prints what it returns. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String SERVER_CLIENT_ID = "example-server-client-id";

    @Test
    public void run() throws Exception {
        Security.addProvider(new AndroidKeyStoreProvider());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdvertisingIdReader.request(activity);
        // Waits with no deadline, unlike the test helper, so a read that never finishes hangs this
        // run; the error is printed rather than asserted.
        while (!AdvertisingIdReader.isDone()) {
            Thread.sleep(10);
        }
        System.out.println("Advertising id: " + AdvertisingIdReader.advertisingId()
                + ", limit ad tracking: " + AdvertisingIdReader.isLimitAdTrackingEnabled()
                + ", error: " + AdvertisingIdReader.error());

        // The second line is written under the Game tag with no "AppsFlyer" in it, so the
        // collector should drop it; the one-second sleep gives the collector time before read.
        AppsFlyerLogCollector.start("AppsFlyer");
        Log.d("AppsFlyer", "install attributed");
        Log.d("Game", "level 3 started");
        Log.i("AppsFlyer", "event sent: level_complete");
        Thread.sleep(1000);
        System.out.println("Collected log lines:\n" + AppsFlyerLogCollector.read());

        GoogleSignInBridge.signIn(activity, SERVER_CLIENT_ID, new GoogleSignInBridge.Callback() {
            @Override
            public void onSuccess(String idToken, String googleId, String email, String displayName,
                                  String givenName, String familyName, String pictureUrl) {
                System.out.println("Signed in: id " + googleId + ", id token " + idToken + ", email " + email
                        + ", name " + displayName + " (" + givenName + " " + familyName + "), picture " + pictureUrl);
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println("Sign-in failed: " + code + " " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The intent signIn started is answered with an account through receiveResult, and the
        // idle that follows lets onSuccess print it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("Picker opened for server client id " + picker.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "110248495921238986420")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "example-id-token")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Sam Player")
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Sam")
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Player")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://example.com/sam.png"));
        shadowOf(Looper.getMainLooper()).idle();
        GoogleSignInBridge.signOut(activity, SERVER_CLIENT_ID);
        // This sign-in passes a null callback and is never answered; only its picker intent is
        // read, and its EXTRA_ID prints null because signOut cleared the stub's account.
        GoogleSignInBridge.signIn(activity, SERVER_CLIENT_ID, null);
        shadowOf(Looper.getMainLooper()).idle();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("After sign-out the picker names account: " + picker.getStringExtra(GoogleSignIn.EXTRA_ID));

        SecureStore.save(activity, "session", "s3cr3t-session");
        SecureStore.save(activity, "player", "Sam");
        System.out.println("Secure store: session=" + SecureStore.get(activity, "session")
                + ", player=" + SecureStore.get(activity, "player"));

        // Arguments in the order CancelReasonTest reads them back: slot, azimuth, elevation, used
        // in fix, almanac, ephemeris and range value; the last argument, 1, is read by no printed
        // accessor.
        CancelReason gnss = new CancelReason(14, 211.5f, 42f, true, true, false, 33.5f, 1);
        System.out.println("GNSS satellite: slot " + gnss.BuildConfig() + ", azimuth " + gnss.valueOf()
                + ", elevation " + gnss.BoundaryCalculationWorker() + ", used in fix " + gnss.getMessage()
                + ", almanac " + gnss.BoundaryDownloadWorker() + ", ephemeris " + gnss.getCode()
                + ", range value " + gnss.CancelReason());
        // Only prn, mSnr, mAzimuth, mElevation and mUsedInFix are set, so almanac and ephemeris
        // print whatever GpsSatellite(int) left in those fields.
        GpsSatellite satellite = ReflectionHelpers.callConstructor(GpsSatellite.class, ClassParameter.from(int.class, 9));
        ReflectionHelpers.setField(satellite, "mSnr", 41f);
        ReflectionHelpers.setField(satellite, "mAzimuth", 80f);
        ReflectionHelpers.setField(satellite, "mElevation", 25f);
        ReflectionHelpers.setField(satellite, "mUsedInFix", true);
        CancelReason gps = new CancelReason(satellite);
        System.out.println("GPS satellite: prn " + gps.e1() + ", snr " + gps.values() + ", azimuth " + gps.valueOf()
                + ", elevation " + gps.BoundaryCalculationWorker() + ", used in fix " + gps.getMessage()
                + ", almanac " + gps.BoundaryDownloadWorker() + ", ephemeris " + gps.getCode());

        // BoundaryCalculationWorker(5) runs once before the print, so every printed accessor shows
        // the state after that call.
        BoundaryCalculationWorker worker = new BoundaryCalculationWorker(3, 8, 2, 16, 1_700_000_000_000L);
        worker.BoundaryCalculationWorker(5);
        System.out.println("Boundary worker: source " + worker.BuildConfig() + ", target " + worker.values()
                + ", level " + worker.valueOf() + ", offset " + worker.BoundaryCalculationWorker()
                + ", best distance " + worker.BoundaryDownloadWorker() + ", pending " + worker.getMessage()
                + ", timestamp " + worker.e1());
    }
}
