/*
 * Tests SuratFragment, the list of a surah's ayat shown inside MainMenu after it is opened from
 * IndexFragment. The tests check which table supplies the translation and Arabic text for each
 * pair of preference values. They also check that left and right wrap between the first and last
 * surah, and what the long-press menu does: bookmarking, copying, sharing and playing audio.
 * Finally, a reopened surah must scroll to its last bookmark. Each test starts with a fresh
 * database and MainMenu, and opens screens and picks menu items through TestSupport.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import wd.pkh.alhadi.databases.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class SuratFragmentTest {

    private DBAdapter db;
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.freshDatabase();
        // A new MainMenu for each test, so fragments and back stack do not carry over.
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    private static ListView ayat(SuratFragment surat) {
        return surat.getView().findViewById(R.id.list_quran);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean marked(ListView list, int position) {
        // A bookmarked row's background is the yellow rgb(255, 220, 57).
        return ((ColorDrawable) TestSupport.row(list, position).getBackground()).getColor() == Color.rgb(255, 220, 57);
    }

    @Test
    public void showsTheAyatOfTheChosenTable() throws Exception {
        // Each entry holds the translation choice, the type choice and the table those settings
        // should read from.
        String[][] choices = {{"0", "0", "quran_tanzil"}, {"1", "0", "quran"}, {"1", "1", "quran_simple"}, {"2", "0", "quran_jalalayn"}};
        for (String[] choice : choices) {
            // Writing a marker into the first row of each table shows which table the row shown
            // came from.
            db.getWritableDatabase().execSQL("UPDATE " + choice[2] + " SET arti = ?, nama = ? WHERE _id = 1",
                    new Object[]{"arti " + choice[2], "<b>" + choice[2] + "</b>"});
        }
        IndexFragment index = TestSupport.openIndex(menu);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
        for (String[] choice : choices) {
            prefs.edit().putString("pilihan_terjemahan_quran", choice[0]).putString("pilihan_tipe_quran", choice[1]).commit();
            View first = TestSupport.row(ayat(TestSupport.openSurah(index, 0)), 0);
            // The translation is prefixed with the ayah number, "1. ".
            assertEquals("1. arti " + choice[2], text(first, R.id.arti));
            // type 0 renders the text as HTML, type 1 shows it as it is
            assertEquals(choice[1].equals("0") ? choice[2] : "<b>" + choice[2] + "</b>", text(first, R.id.arab));
            // Going back to the index lets the next pass open the surah afresh under the new
            // preferences.
            TestSupport.back(menu);
        }
    }

    @Test
    public void leftAndRightWrapAround() throws Exception {
        SuratFragment first = TestSupport.openSurah(TestSupport.openIndex(menu), 0);
        // Left on the first surah wraps to the last one, An Nas with its 6 ayat.
        first.getView().findViewById(R.id.btn_left).performClick();
        SuratFragment last = TestSupport.loaded(menu);
        assertNotSame(first, last);
        assertEquals("Q.S. An Nas : 6 ayat", text(last.getView(), R.id.header_kiri));
        assertEquals(6, ayat(last).getCount());

        last.getView().findViewById(R.id.btn_right).performClick();
        SuratFragment again = TestSupport.loaded(menu);
        assertNotSame(last, again);
        assertEquals("Q.S. Al Fatihah : 7 ayat", text(again.getView(), R.id.header_kiri));
        // Back returns the same An Nas fragment, so each surah change is pushed onto the back
        // stack.
        assertSame(last, TestSupport.back(menu));
    }

    @Test
    public void longPressMenuBookmarksCopiesSharesAndPlays() throws Exception {
        IndexFragment index = TestSupport.openIndex(menu);
        // Index position 111 is surah 112, Al Ikhlas, which has 4 ayat.
        ListView list = ayat(TestSupport.openSurah(index, 111));
        TestSupport.pick(list, 0, 0);
        TestSupport.pick(list, 2, 0);
        SharedPreferences prefs = menu.getSharedPreferences(MainMenu.TAG, Context.MODE_PRIVATE);
        // Menu item 0 bookmarks an ayah. It stores the list position under "Q.S." + name + ":" +
        // position, and the most recent position under "last" + name.
        assertEquals(2, prefs.getInt("Q.S.Al Ikhlas:2", -1));
        assertEquals(2, prefs.getInt("lastAl Ikhlas", -1));
        assertTrue(marked(list, 0) && marked(list, 2));

        TestSupport.back(menu);
        // The index row shows "3", one more than the stored position 2.
        assertEquals("3", text(TestSupport.row(index.getView().findViewById(R.id.list_index), 111), R.id.bookmark));
        list = ayat(TestSupport.openSurah(index, 111));
        assertTrue(marked(list, 0) && marked(list, 2));
        assertFalse(marked(list, 1));

        TestSupport.pick(list, 0, 0);
        // Picking item 0 on a bookmarked ayah removes its key again.
        assertEquals(-1, prefs.getInt("Q.S.Al Ikhlas:0", -1));
        assertFalse(marked(list, 0));

        TestSupport.pick(list, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 1 copies the ayah with the reference "(Q.S.112:2)", which is surah number and ayah
        // number, so position 1 gives ayah 2.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("(Q.S.112:2)"));
        // Item 2 shares the same text through a chooser.
        TestSupport.pick(list, 1, 2);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("(Q.S.112:2)"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(menu.getExternalFilesDir(null), "alhadi/husary");
        // The audio file for surah 112, ayah 2 is expected as 112002.mp3 under alhadi/husary.
        assertTrue(folder.mkdirs() && new File(folder, "112002.mp3").createNewFile());
        // A 60-second duration for any source lets the shadow player prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        TestSupport.pick(list, 1, 3);
        TextView arab = TestSupport.row(list, 1).findViewById(R.id.arab);
        // The ayah being played has its Arabic text turned blue, rgb(59, 108, 220).
        assertEquals(Color.rgb(59, 108, 220), arab.getCurrentTextColor());

        // There is no file for ayah 4 at position 3, so a dialog asks for it to be downloaded
        // first.
        TestSupport.pick(list, 3, 3);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Audio belum tersedia, mohon unduh terlebih dahulu", message.getText().toString());
    }

    @Test
    public void reopensAtTheLastBookmarkWithEveryBookmarkMarked() throws Exception {
        IndexFragment index = TestSupport.openIndex(menu);
        ListView list = ayat(TestSupport.openSurah(index, 35));
        TestSupport.pick(list, 57, 0);
        // The bookmark at 19 is made after the one at 57, so 19 is the last bookmark even though
        // it comes earlier in the surah.
        TestSupport.pick(list, 19, 0);
        TestSupport.back(menu);
        list = ayat(TestSupport.openSurah(index, 35));
        // The scroll to the bookmark is posted, so the looper runs before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19, list.getFirstVisiblePosition());
        assertTrue(marked(list, 19) && marked(list, 57));
    }
}
