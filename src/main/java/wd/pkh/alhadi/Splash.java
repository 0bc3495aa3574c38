/*
 * Shows the splash layout, logs a splash analytics event and enables messaging auto-init, then
 * after a fixed delay copies the bundled database on a worker thread. Once the copy succeeds or
 * fails, control returns to the UI thread, which loads the Arabic font chosen in Pengaturan and
 * picks the next screen. Extras with an "action" key open PopUpPesan; otherwise Intro opens,
 * receiving the deep-link path when the intent carries data. Any exception while routing also
 * falls back to Intro.
 */
package wd.pkh.alhadi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import wd.pkh.alhadi.databases.DBAdapter;

public class Splash extends Activity {

    /**
     * In milliseconds; the database copy starts only after this delay, so its time adds to the
     * visible splash time.
     */
    private static final int SPLASH_DURATION = 2000;
    /**
     * Keeps this default path unless the font setting is "0" or "1", in which case
     * proceedToNextScreen overwrites it with the matching file.
     */
    public String nama = "fonts/me_quran.ttf";
    public Typeface font;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        bundle.putString("Halaman", "splash");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // The application context from Alhadi is used later for preference and asset lookups, so
        // it stays valid after this activity finishes.
        context = Alhadi.getContext();

        // Copy the database after the splash delay, then continue either way
        new Handler().postDelayed(() -> copyDatabaseInBackground(new DatabaseCopyCallback() {
            @Override
            public void onDatabaseCopied() {
                proceedToNextScreen();
            }

            @Override
            public void onDatabaseCopyFailed(Exception e) {
                Log.e("Al-QUR'AN AL-HADI", "Failed to copy DB, fallback to Intro", e);
                proceedToNextScreen();
            }
        }), SPLASH_DURATION);
    }

    /**
     * Copies off the main thread so the splash stays responsive; both outcomes are handed back
     * through runOnUiThread because the callbacks start activities.
     */
    private void copyDatabaseInBackground(final DatabaseCopyCallback callback) {
        new Thread(() -> {
            try {
                DBAdapter myDb = DBAdapter.getInstance(getApplicationContext());
                // createDataBase runs before copyDataBase, and success is reported only after both
                // return without an IOException.
                myDb.createDataBase();
                myDb.copyDataBase();

                Log.i("Al-QUR'AN AL-HADI", "Database copied successfully");
                runOnUiThread(callback::onDatabaseCopied);
            } catch (IOException e) {
                Log.e("Al-QUR'AN AL-HADI", "Database copy failed", e);
                runOnUiThread(() -> callback.onDatabaseCopyFailed(e));
            }
        }).start();
    }

    private void proceedToNextScreen() {
        try {
            // Setup font
            if (Pengaturan.getFont(context).equals("0")) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/me_quran.ttf");
                nama = "fonts/me_quran.ttf";
            } else if (Pengaturan.getFont(context).equals("1")) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/trado.ttf");
                nama = "fonts/trado.ttf";
            }

            // Handle intent data
            Uri data = getIntent().getData();
            Bundle bundle = getIntent().getExtras();

            if (data != null) {
                // Handle deep link
                try {
                    // The URL is built only for logging; a malformed link is logged and routing
                    // continues, using the raw path.
                    URL url = new URL(data.getScheme(), data.getHost(), data.getPath());
                    Log.d("Al-QUR'AN AL-HADI", "url : " + url);
                } catch (MalformedURLException e) {
                    Log.e("Al-QUR'AN AL-HADI", "Malformed deep link", e);
                }

                // An "action" extra takes precedence over the deep link, so a notification tap
                // opens the popup even when data is present.
                if (bundle != null && bundle.containsKey("action")) {
                    launchPopUp(bundle);
                } else {
                    Intent intent = new Intent(this, Intro.class);
                    // Only the deep-link branch forwards the path, letting Intro open at that
                    // location; the plain branch below sends no path.
                    intent.putExtra("path", data.getPath());
                    startActivity(intent);
                    finish();
                }
            } else {
                // No deep link
                if (bundle != null && bundle.containsKey("action")) {
                    launchPopUp(bundle);
                } else {
                    Intent intent = new Intent(this, Intro.class);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            // Catching every exception here keeps the app from stalling on the splash; the user
            // still reaches Intro.
            Log.e("Al-QUR'AN AL-HADI", "Unexpected error in proceedToNextScreen", e);
            // Fallback to Intro
            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);
            finish();
        }
    }

    private void launchPopUp(Bundle bundle) {
        // A missing message becomes an empty string, so PopUpPesan always receives a non-null
        // NotificationMessage.
        String pesan = bundle.getString("NotificationMessage", "");
        Log.d("Al-QUR'AN AL-HADI", "Launching PopUpPesan with message: " + pesan);
        Intent intent = new Intent(this, PopUpPesan.class);
        intent.putExtra("NotificationMessage", pesan);
        startActivity(intent);
        finish();
    }

    // Callback interface
    public interface DatabaseCopyCallback {
        /**
         * Called on the UI thread after both database steps finish; the failure method receives
         * the IOException that stopped the copy.
         */
        void onDatabaseCopied();

        void onDatabaseCopyFailed(Exception e);
    }
}
