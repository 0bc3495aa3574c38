/*
 * Shows the splash screen, locked to portrait, with the app's version name and a fading-in title,
 * and asks for external-storage read and write permission. The DBAdapter database copy runs off
 * the main thread. It starts directly in onCreate when both permissions are already held, or from
 * onRequestPermissionsResult once the user grants them. The single button opens AyatHariIni or
 * MainMenu depending on the Pengaturan setting, passes on the incoming "path" extra and finishes
 * this activity.
 */
package wd.pkh.alhadi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import wd.pkh.alhadi.databases.DBAdapter;

public class Intro extends AppCompatActivity {

    private static final int REQUEST_STORAGE_PERMISSION = 352;
    /**
     * Public and static so other code can change the theme used the next time this activity is
     * created; onCreate applies it before super.onCreate and before any layout is inflated, which
     * setTheme needs in order to take effect.
     */
    public static int THEME = R.style.Theme_AppCompat_NoActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(THEME);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);

        // ================= Permissions & Database =================
        lockOrientationPortrait();
        // The dialog appears only when a permission is missing, and its answer arrives later in
        // onRequestPermissionsResult.
        requestStoragePermissions();

        //  ================= Version =================
        setupVersionDisplay();

        //  ================= Button Navigation =================
        setupButtonNavigation();

        // ================= Animation =================
        setupIntroAnimation();

        // If both permissions were already held, no request was made and no callback will come, so
        // the copy must start here; otherwise it waits for the grant.
        if (hasStoragePermissions()) {
            copyDatabaseInBackground();
        }

    }

    // ================= Private Methods =================
    private void setupVersionDisplay() {
        TextView versionTextView = findViewById(R.id.versioncode);
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText("ver." + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Al-QUR'AN AL-HADI", "Version not found", e);
        }
    }

    private void setupButtonNavigation() {
        AppCompatButton button = findViewById(R.id.button1);
        button.setOnClickListener(v -> {
            // Calling equals on the literal means a null setting counts as not "0" and opens
            // MainMenu instead of throwing.
            Intent intent = "0".equals(Pengaturan.getRandAyat(Alhadi.getContext()))
                    ? new Intent(Intro.this, AyatHariIni.class)
                    : new Intent(Intro.this, MainMenu.class);
            // Forwards the launching intent's "path" extra unchanged, which may be null.
            intent.putExtra("path", getIntent().getStringExtra("path"));
            startActivity(intent);
            // Finishing removes the intro from the back stack, so Back from the next screen does
            // not return here.
            finish();
        });
    }

    private void setupIntroAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        findViewById(R.id.judultext).startAnimation(animation);
    }

    private void lockOrientationPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reasserts portrait after any configuration change the system delivers to this activity.
        lockOrientationPortrait();
    }

    private void requestStoragePermissions() {
        if (!hasStoragePermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_STORAGE_PERMISSION);
        }
    }

    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    // ================= Background Worker =================
    private void copyDatabaseInBackground() {
        // Runs on AsyncTask's shared serial executor so the file work stays off the main thread;
        // createDataBase runs before copyDataBase, and only IOException is caught and logged.
        AsyncTask.execute(() -> {
            try {
                DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
                dbAdapter.createDataBase();
                dbAdapter.copyDataBase();
                Log.i("Al-QUR'AN AL-HADI", "Database copied successfully");
            } catch (IOException e) {
                Log.e("Al-QUR'AN AL-HADI", "Database copy failed", e);
            }
        });
    }

    // ================= Permission Result Handling =================
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the read permission, is checked; an empty array, as when the
        // request is interrupted, counts as denied.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("Al-QUR'AN AL-HADI", "Storage permission granted");
            copyDatabaseInBackground();
        } else {
            Log.w("Al-QUR'AN AL-HADI", "Storage permission denied");
        }
    }
}
