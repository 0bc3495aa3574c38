/*
 * Drives the mushaf page viewer opened from MainMenu's dashboard: page and juz labels, the bitmap
 * shown, swiping, double-tap zoom, the page-jump dialog, the bookmark button and the surah
 * spinner. Touches are built as MotionEvents and dispatched to the flip view, and each step idles
 * the main looper for half a second of virtual time so delayed work runs. State is read back from
 * the views and from the activity's own preferences file, where the savePage, zoom and currentJuz
 * values turn up.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MushafTest {

    private MainMenu menu;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The viewer's bookmark, zoom and juz values are read from this named preferences file,
        // not the default one.
        prefs = menu.getSharedPreferences("Al-QUR'AN AL-HADI", Context.MODE_PRIVATE);
    }

    /** Taps the dashboard's mushaf tile and returns the viewer. */
    private MushafFragment openMushaf() {
        menu.findViewById(R.id.mushaf).performClick();
        idle();
        return (MushafFragment) menu.getSupportFragmentManager().findFragmentByTag("MUSHAF");
    }

    private static void idle() {
        // idleFor advances the clock by 500 ms, so callbacks posted with a delay up to then also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(MushafFragment f, int id) {
        return ((TextView) f.flipView.findViewById(id)).getText().toString();
    }

    /**
     * Every event shares one down time; time offsets the event time from it and y stays at 200, so
     * only x varies.
     */
    private static void touch(View view, int action, long time, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + time, action, x, 200, 0));
    }

    private static void swipe(MushafFragment f, float dx) {
        // A 200 px move to the right over 40 ms, through the midpoint, turns to the next page; a
        // negative dx goes back.
        touch(f.flipView, MotionEvent.ACTION_DOWN, 0, 150);
        touch(f.flipView, MotionEvent.ACTION_MOVE, 20, 150 + dx / 2);
        touch(f.flipView, MotionEvent.ACTION_UP, 40, 150 + dx);
        idle();
    }

    private static void doubleTap(MushafFragment f) {
        // Two taps at 0 and 100 ms, each held for 50 ms, make one double tap at x 150.
        for (int t = 0; t < 200; t += 100) {
            touch(f.flipView, MotionEvent.ACTION_DOWN, t, 150);
            touch(f.flipView, MotionEvent.ACTION_UP, t + 50, 150);
        }
        idle();
    }

    private boolean showsPage(MushafFragment f, String asset) throws Exception {
        // Compares pixels with the asset decoded from width_480, so the right image is checked,
        // not only the label.
        Bitmap shown = ((BitmapDrawable) f.iView.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeStream(menu.getAssets().open("width_480/" + asset)));
    }

    @Test
    public void opensOnPageOneOrTheBookmarkAndGoesBackToTheDashboard() throws Exception {
        // Takes the Hint that the first dashboard starts.
        assertEquals(Hint.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        MushafFragment f = openMushaf();
        assertEquals("1", text(f, R.id.txt_halaman));
        assertEquals("Juz 1", text(f, R.id.label_juz));
        assertTrue(showsPage(f, "001.png"));
        assertFalse(menu.getSupportActionBar().isShowing());

        // Saved while the viewer is open, so it takes effect when the viewer next opens.
        prefs.edit().putInt("savePage", 50).commit();
        f.flipView.findViewById(R.id.back_btn).performClick();
        idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("DASHBOARD").isVisible());
        // The viewer's back button removes it rather than hiding it, and shows the action bar
        // again.
        assertFalse(menu.getSupportFragmentManager().findFragmentByTag("MUSHAF").isAdded());
        assertTrue(menu.getSupportActionBar().isShowing());

        f = openMushaf();
        // The next opening starts at the bookmarked page, with its juz and the bookmark button
        // selected.
        assertEquals("50", text(f, R.id.txt_halaman));
        assertEquals("Juz 3", text(f, R.id.label_juz));
        assertTrue(showsPage(f, "050.png"));
        assertTrue(f.flipView.findViewById(R.id.btn_bookmark).isSelected());

        f.flipView.findViewById(R.id.back_btn).performClick();
        idle();
        // A system back after the viewer's own back button brings a MushafFragment up again.
        assertTrue(TestSupport.back(menu) instanceof MushafFragment);
    }

    @Test
    public void swipeTurnsPagesUnlessZoomed() throws Exception {
        MushafFragment f = openMushaf();
        swipe(f, 200);
        assertEquals("2", text(f, R.id.txt_halaman));
        assertTrue(showsPage(f, "002.png"));
        swipe(f, -200);
        assertEquals("1", text(f, R.id.txt_halaman));

        doubleTap(f);
        // A double tap toggles zoom, stored as ya or tidak; while it is ya, swipes leave the page
        // unchanged.
        assertEquals("ya", prefs.getString("zoom", null));
        swipe(f, 200);
        assertEquals("1", text(f, R.id.txt_halaman));

        doubleTap(f);
        assertEquals("tidak", prefs.getString("zoom", null));
        swipe(f, 200);
        assertEquals("2", text(f, R.id.txt_halaman));
    }

    private void jumpTo(MushafFragment f, String page) {
        f.flipView.findViewById(R.id.pindah_halaman).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.hal_value)).setText(page);
        // Idling after the positive button lets the page move and any toast post.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pageJumpDialogMovesOnlyToAnExistingPage() {
        MushafFragment f = openMushaf();
        jumpTo(f, "120");
        assertEquals("120", text(f, R.id.txt_halaman));
        assertEquals("Juz 6", text(f, R.id.label_juz));
        assertEquals("6", prefs.getString("currentJuz", null));
        // Page 120 falls in juz 6, which is shown and also saved as the string 6.
        assertEquals("pindah ke hal.120", ShadowToast.getTextOfLatestToast());

        jumpTo(f, "");
        assertEquals("Masukan nomor halaman yang dituju", ShadowToast.getTextOfLatestToast());
        assertEquals("120", text(f, R.id.txt_halaman));

        // Clearing the toasts lets null show that 700 raised no toast at all.
        ShadowToast.reset();
        jumpTo(f, "700");
        assertEquals("120", text(f, R.id.txt_halaman));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageJumpDialogIgnoresPageZeroAndNumbersPastTheIntRange() {
        MushafFragment f = openMushaf();
        jumpTo(f, "0");
        // Eleven digits exceed Integer.MAX_VALUE; neither this nor 0 moves the page or raises a
        // toast.
        jumpTo(f, "99999999999");
        assertEquals("1", text(f, R.id.txt_halaman));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private String snackbar() {
        idle();
        // Idles first so the newest snackbar is on screen before its text view is read.
        return ((TextView) menu.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void bookmarkButtonTogglesThePageBookmark() {
        MushafFragment f = openMushaf();
        jumpTo(f, "120");
        View button = f.flipView.findViewById(R.id.btn_bookmark);
        button.performClick();
        assertTrue(button.isSelected());
        assertEquals(120, prefs.getInt("savePage", -1));
        assertEquals("Penanda halaman 120 disimpan", snackbar());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        button.performClick();
        assertFalse(button.isSelected());
        // Removing stores 0; the -1 default would show only if the key were gone.
        assertEquals(0, prefs.getInt("savePage", -1));
        assertEquals("Penanda halaman 120 dihapus", snackbar());
    }

    @Test
    public void bookmarkButtonMarksItsOwnPageAfterTheNextPageIsBuilt() throws Exception {
        MushafFragment f = openMushaf();
        View button = f.flipView.findViewById(R.id.btn_bookmark);
        // A flip view builds the page beside the shown one as well.
        Field pages = MushafFragment.class.getDeclaredField("quranPagesAdapt");
        pages.setAccessible(true);
        ((BaseAdapter) pages.get(f)).getView(602, null, f.flipView);
        button.performClick();
        assertTrue(button.isSelected());
        assertEquals(1, prefs.getInt("savePage", -1));
        assertEquals("Penanda halaman 1 disimpan", snackbar());
    }

    @Test
    public void surahSpinnerJumpsOnlyWhenTouched() {
        MushafFragment f = openMushaf();
        Spinner spinner = f.flipView.findViewById(R.id.label_quran);
        assertEquals("Al Fatihah", spinner.getSelectedItem());
        // A selection made in code, without a touch first, leaves the page where it was.
        spinner.setSelection(2);
        idle();
        assertEquals("1", text(f, R.id.txt_halaman));

        // After an ACTION_DOWN on the spinner the same selection jumps: the third surah starts on
        // page 50, in juz 3.
        touch(spinner, MotionEvent.ACTION_DOWN, 0, 10);
        spinner.setSelection(2);
        idle();
        assertEquals("50", text(f, R.id.txt_halaman));
        assertEquals("Juz 3", text(f, R.id.label_juz));
        assertEquals("Ali 'Imran", ((Spinner) f.flipView.findViewById(R.id.label_quran)).getSelectedItem());
    }
}
