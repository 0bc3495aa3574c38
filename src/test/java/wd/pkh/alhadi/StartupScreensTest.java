/*
 * Starts each startup screen with the intent the app would give it and checks what it shows and
 * where it goes next. The helper methods start an activity through its full lifecycle, read
 * TextViews, and name the next started activity. They also commit default preferences before a
 * screen reads them, and run the main looper so dialogs appear. Every test gets a fresh database
 * from setUp, and the AyatHariIni test reads it directly to check the verse it shows.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wd.pkh.alhadi.databases.DBAdapter;

/** PopUpPesan, Intro, AyatHariIni, Hint, Tentang and Pengaturan, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartupScreensTest {

    /**
     * Kept so the AyatHariIni test can look up the shown verse in view_full.
     */
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.freshDatabase();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are ready.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity returns null when nothing was started, which makes this throw a
        // NullPointerException rather than return a name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The row that holds AyatHariIni's two buttons, after the verse and its translation. */
    private static ViewGroup buttons(AyatHariIni ayat) {
        return (ViewGroup) ((ViewGroup) ayat.findViewById(R.id.arti).getParent()).getChildAt(2);
    }

    /** Runs the main looper a while, so dialogs get drawn and their posted clicks run. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void setting(String key, String value) {
        // commit() writes synchronously, so the screen started next already sees the value.
        PreferenceManager.getDefaultSharedPreferences(Alhadi.getContext()).edit().putString(key, value).commit();
    }

    @Test
    public void popUpPesanShowsTheMessageAndItsButtonOpensIntro() {
        PopUpPesan popUp = start(PopUpPesan.class, new Intent().putExtra("NotificationMessage", "Kajian malam ini"));
        assertEquals("Kajian malam ini", text(popUp, R.id.pesan));
        popUp.findViewById(R.id.tutup).performClick();
        assertEquals(Intro.class.getName(), next(popUp));
        assertTrue(popUp.isFinishing());

        // Without the extra, the message view is left empty.
        assertEquals("", text(start(PopUpPesan.class, new Intent()), R.id.pesan));
    }

    @Test
    public void introShowsTheVersionAsksForStorageAndOpensMainMenuOrAyatHariIni() {
        Intro intro = start(Intro.class, new Intent());
        assertEquals("ver.1.9.0", text(intro, R.id.versioncode));
        // Intro asks for both storage permissions as soon as it starts.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        intro.findViewById(R.id.button1).performClick();
        assertEquals(MainMenu.class.getName(), next(intro));
        assertTrue(intro.isFinishing());

        // With pilihan_randomayat set to "0", the same button leads to AyatHariIni instead of
        // MainMenu.
        setting("pilihan_randomayat", "0");
        intro = start(Intro.class, new Intent());
        intro.findViewById(R.id.button1).performClick();
        assertEquals(AyatHariIni.class.getName(), next(intro));
    }

    @Test
    public void ayatHariIniShowsAVerseFromTheDatabaseSizedBySetting() {
        setting("pilihan_ukuran_huruf", "2");
        Intent intent = new Intent().putExtra("path", "/quran/tema/11/sabar");
        AyatHariIni ayat = start(AyatHariIni.class, intent);

        // Splits the translation line into text, surah name and ayah number. It expects the form
        // ''text'' followed by a space, a newline and (Q.S. name : number). DOTALL lets the
        // translation span several lines.
        Matcher line = Pattern.compile("''(.*)'' \n\\(Q\\.S\\. (.*) : (\\d+)\\)", Pattern.DOTALL).matcher(text(ayat, R.id.arti));
        assertTrue(text(ayat, R.id.arti), line.matches());
        // Matches on surah name and ayah number, then checks both the Arabic text and the
        // translation against that row.
        Cursor row = db.getReadableDatabase().rawQuery("SELECT ayat, arti FROM view_full WHERE nama_indonesia=? AND ayat_id=?",
                new String[]{line.group(2), line.group(3)});
        assertTrue(row.moveToFirst());
        assertEquals(row.getString(0), text(ayat, R.id.ayat));
        assertEquals(row.getString(1), line.group(1));
        // Font size setting "2" gives 30 for the Arabic and 18 for the translation.
        assertEquals(30f, ((TextView) ayat.findViewById(R.id.ayat)).getTextSize(), 0f);
        assertEquals(18f, ((TextView) ayat.findViewById(R.id.arti)).getTextSize(), 0f);

        // "Tutup" closes it; "Masuk Aplikasi" enters MainMenu and hands on the deep link path.
        buttons(ayat).getChildAt(0).performClick();
        assertTrue(ayat.isFinishing());
        assertNull(shadowOf(ayat).getNextStartedActivity());
        // The first instance is finishing, so a new one is started to test the other button.
        ayat = start(AyatHariIni.class, intent);
        buttons(ayat).getChildAt(1).performClick();
        Intent main = shadowOf(ayat).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), main.getComponent().getClassName());
        assertEquals("/quran/tema/11/sabar", main.getStringExtra("path"));
    }

    @Test
    public void hintShowsItsBackgroundRecordsItAndClosesOnTap() {
        // Hint id 1 expects bg_hint1 and id 2 expects bg_hint2, taken from backgrounds[id - 1].
        int[] backgrounds = {R.drawable.bg_hint1, R.drawable.bg_hint2};
        for (int id = 1; id <= 2; id++) {
            Hint hint = start(Hint.class, new Intent().putExtra("id_hint", id));
            TextView view = hint.findViewById(R.id.hint);
            assertEquals(backgrounds[id - 1], shadowOf(view.getBackground()).getCreatedFromResId());
            // After one showing, the "statHint" + id counter in the "alhadi" preferences is 1.
            assertEquals(1, hint.getSharedPreferences("alhadi", Context.MODE_PRIVATE).getInt("statHint" + id, 0));
            view.performClick();
            assertTrue(hint.isFinishing());
        }
    }

    @Test
    public void tentangButtonOpensMainMenu() {
        Tentang tentang = start(Tentang.class, new Intent());
        ((ViewGroup) ((ViewGroup) tentang.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(MainMenu.class.getName(), next(tentang));
        assertTrue(tentang.isFinishing());
    }

    @Test
    public void pengaturanChangeOffersRestartIntoMainMenuWhichRelaunchesTheApp() {
        Pengaturan pengaturan = start(Pengaturan.class, new Intent());
        ListView list = pengaturan.findViewById(android.R.id.list);
        // The preference list has nine rows, and "Layar" is at position 4.
        assertEquals(9, list.getAdapter().getCount());

        // "Layar": pick the second choice in the preference's own dialog.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        idle();
        // Picks index 1 in the list dialog, which getSleep then reports as "1".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("1", Pengaturan.getSleep(Alhadi.getContext()));

        // Saving the change opens a second dialog that offers a restart.
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart sekarang", restart.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent relaunch = shadowOf(pengaturan).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), relaunch.getComponent().getClassName());
        // The RELAUNCH extra tells MainMenu to start the app again rather than show itself.
        assertTrue(relaunch.getBooleanExtra("RELAUNCH", false));
        assertTrue(pengaturan.isFinishing());

        MainMenu main = start(MainMenu.class, relaunch);
        // Given RELAUNCH, MainMenu at once starts the package's launch activity and finishes.
        assertEquals(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent().getClassName(), next(main));
        assertTrue(main.isFinishing());
    }
}
