/*
 * Holds the app's settings screen and static getters that read each setting from the default
 * shared preferences, falling back to a fixed default string. The screen is built from
 * R.xml.pengaturan, gains a toolbar after creation, and records "PENGATURAN" under "FragName" in a
 * private preference file named by TAG. Whenever a watched preference changes, the screen offers
 * to restart at MainMenu so the change takes effect. The screen's own listener is registered in
 * onCreate and onResume and removed in onPause, so it reacts only while the screen is in the
 * foreground.
 */
package wd.pkh.alhadi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class Pengaturan extends PreferenceActivity implements OnSharedPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pengaturan);
        // Registering here as well as in onResume means the listener is active from the first
        // frame; registering the same listener a second time does not add a second entry, so one
        // change gives one dialog.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        getSharedPreferences(TAG, MODE_PRIVATE).edit().putString("FragName", "PENGATURAN").apply();

        // Each of the following anonymous listeners watches a separate private preference file
        // whose name is the key constant, not the screen's own preferences, and reacts to any key
        // in that file with the same restart dialog.
        SharedPreferences prefs = getSharedPreferences(PIL_FONT, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                alertboxNeutral2("Restart sekarang", "Restart nanti");
                Log.d(TAG, "gantiiiiii");


            }
        });

        prefs = getSharedPreferences(PIL_QURANTYPE, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                alertboxNeutral2("Restart sekarang", "Restart nanti");
                Log.d(TAG, "gantiiiiii");


            }
        });


        prefs = getSharedPreferences(PIL_FONTSIZE, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                alertboxNeutral2("Restart sekarang", "Restart nanti");
                Log.d(TAG, "gantiiiiii");

            }
        });

        prefs = getSharedPreferences(PIL_TERJEMAHAN, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                alertboxNeutral2("Restart sekarang", "Restart nanti");
                Log.d(TAG, "gantiiiiii");

            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The list view sits three levels below the LinearLayout that holds the whole screen in
        // the PreferenceActivity layout, so walking up three parents finds it; a different
        // framework layout would break the cast.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preferences_toolbar, root, false);
        // Index 0 places the toolbar above the preference list rather than below it.
        root.addView(bar, 0);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private static final String TAG = "Al-QUR'AN AL-HADI";

    // KEY
    private static final String PIL_MUROTAL = "pilihan_audio_murotal";
    private static final String PIL_MUROTAL_DEF = "0";

    private static final String PIL_QURANTYPE = "pilihan_tipe_quran";
    private static final String PIL_QURANTYPE_DEF = "0";

    private static final String PIL_FONT = "pilihan_font_arab";
    private static final String PIL_FONT_DEF = "0";

    private static final String PIL_TEMA = "pilihan_tema_arab";
    private static final String PIL_TEMA_DEF = "0";

    private static final String PIL_AUTOSLEEP = "pilihan_autosleep";
    private static final String PIL_AUTOSLEEP_DEF = "0";

    private static final String PIL_RANDOMAYAT = "pilihan_randomayat";
    private static final String PIL_RANDOMAYAT_DEF = "1";

    private static final String PIL_FONTSIZE = "pilihan_ukuran_huruf";
    private static final String PIL_FONTSIZE_DEF = "0";

    private static final String PIL_FONTSIZE_ARTI = "pilihan_ukuran_huruf_terjemah";
    private static final String PIL_FONTSIZE_ARTI_DEF = "1";

    private static final String PIL_TERJEMAHAN = "pilihan_terjemahan_quran";
    private static final String PIL_TERJEMAHAN_DEF = "1";


    public static String getMurotal(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Settings are stored as strings, so callers compare against values such as "0" or "1"; if
        // a key held a non-string value, getString would throw ClassCastException.
        return sp.getString(PIL_MUROTAL, PIL_MUROTAL_DEF);
    }

    public static String getQuranType(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_QURANTYPE, PIL_QURANTYPE_DEF);
    }

    public static String getFont(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_FONT, PIL_FONT_DEF);
    }

    public static String getTema(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_TEMA, PIL_TEMA_DEF);
    }

    public static String getSleep(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_AUTOSLEEP, PIL_AUTOSLEEP_DEF);
    }

    public static String getRandAyat(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_RANDOMAYAT, PIL_RANDOMAYAT_DEF);
    }

    public static String getFontSize(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_FONTSIZE, PIL_FONTSIZE_DEF);
    }

    public static String getFontSizeTerjemah(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_FONTSIZE_ARTI, PIL_FONTSIZE_ARTI_DEF);
    }

    public static String getTerjemahan(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(PIL_TERJEMAHAN, PIL_TERJEMAHAN_DEF);
    }

    /**
     * The dialog title and message are fixed. Here restartLabel is the text of the restart button
     * and laterLabel is the text of the dismiss button. Dismissing does nothing, so the change
     * shows only after a later restart.
     */
    public void alertboxNeutral2(String restartLabel,String laterLabel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Al-Qur'an Al-Hadi");
        builder.setMessage("Aplikasi butuh direstart untuk menampilkan perubahan :");
        builder.setNegativeButton(laterLabel,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
            }
        });

        builder.setPositiveButton(restartLabel,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                // The positive button restarts the app at MainMenu with the clear flags and a
                // RELAUNCH extra set to true, then closes this screen so it is not left behind.
                Intent i = new Intent(getApplicationContext(),MainMenu.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("RELAUNCH", true);
                startActivity(i);
                finish();
            }
        });
        builder.show();

    }

    /**
     * Fires for any key on the screen, including murotal, autosleep and random-ayat, so every edit
     * shows the restart dialog regardless of which setting changed.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

        alertboxNeutral2("Restart sekarang", "Restart nanti");
        Log.d(TAG, "gantiiiiii");
    }

    @Override
    protected void onResume() {

        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        Log.i(TAG, "Pengaturan");

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Removing the listener here pairs with the registration in onResume, so no dialog is
        // shown for changes made while the screen is paused.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, then MainMenu is started explicitly with the
        // application-wide context from Alhadi, so back always lands on the main menu.
        super.onBackPressed();
        Intent backtomainmenu = new Intent(Alhadi.getContext(), MainMenu.class);
        startActivity(backtomainmenu);
    }
}
