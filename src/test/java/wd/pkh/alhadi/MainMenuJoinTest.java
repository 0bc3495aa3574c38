/*
 * Follows features that cross screens of MainMenu, each on a fresh database: the toolbar search
 * results, a theme deep link carried from Splash through Intro, the drawer's donation page and the
 * one-time hint. Fragments are found by tag once the main looper has run the pending transactions.
 * The search test checks its counts against a direct SQL query on the same database rather than
 * against fixed numbers.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wd.pkh.alhadi.databases.DBAdapter;
import wd.pkh.alhadi.util.ChildInfo;

/** The parts MainMenu joins: toolbar search, deep link, donation page and first-run hint. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJoinTest {

    /**
     * The database from freshDatabase, queried directly to compute the expected search results.
     */
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        db = TestSupport.freshDatabase();
    }

    private static MainMenu mainMenu(Intent intent) {
        return Robolectric.buildActivity(MainMenu.class, intent).setup().get();
    }

    private static ExpandableListAdapter search(MainMenu main, String keyword) {
        // menu is the activity's options menu; the search item's action view is the text field.
        MenuItem item = main.menu.findItem(R.id.search);
        item.expandActionView();
        EditText field = (EditText) item.getActionView();
        field.setText(keyword);
        // Submitting with the IME search action opens the results; idling lets the fragment
        // transaction commit before the lookup.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        HasilPencarian hasil = (HasilPencarian) main.getSupportFragmentManager().findFragmentByTag("HASILPENCARIAN");
        // Groups are surahs and children are verses.
        return ((ExpandableListView) hasil.getView().findViewById(R.id.lvExp)).getExpandableListAdapter();
    }

    @Test
    public void toolbarSearchOpensHasilPencarianWithTheVersesHoldingTheKeyword() {
        MainMenu main = mainMenu(new Intent());
        // From the dashboard to a surah, the screen that shows the search item.
        main.findViewById(R.id.indeks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView index = main.findViewById(R.id.list_index);
        // Row 1 of the index, opened through its layoutsurat view, leads to a surah screen, where
        // the search item is shown.
        index.getAdapter().getView(1, null, index).findViewById(R.id.layoutsurat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.menu.findItem(R.id.search).isVisible());

        ExpandableListAdapter groups = search(main, "sabar");
        // count(*) gives the matching verses and count(DISTINCT surah_id) the surahs; SQLite's
        // LIKE ignores ASCII case, in line with the lowercase check below.
        Cursor expected = db.getReadableDatabase().rawQuery(
                "SELECT count(*), count(DISTINCT surah_id) FROM view_full WHERE arti LIKE ?", new String[]{"%sabar%"});
        expected.moveToFirst();
        int verses = 0;
        for (int g = 0; g < groups.getGroupCount(); g++) {
            verses += groups.getChildrenCount(g);
        }
        assertEquals(expected.getInt(1), groups.getGroupCount());
        assertEquals(expected.getInt(0), verses);
        assertTrue(((ChildInfo) groups.getChild(0, 0)).getArti().toLowerCase().contains("sabar"));

        // An empty submission opens the results too, and lists nothing.
        assertEquals(0, search(main, "").getGroupCount());
    }

    @Test
    public void deepLinkToALeafThemeReachesHasilFragmentWithItsVerses() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://alhadi.example/quran/tema/11/sabar"))).setup().get();
        // Each screen is built from the intent the previous one started, so the deep link's data
        // reaches MainMenu.
        Intro intro = Robolectric.buildActivity(Intro.class, TestSupport.nextStarted(splash)).setup().get();
        intro.findViewById(R.id.button1).performClick();
        MainMenu main = mainMenu(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        HasilFragment hasil = (HasilFragment) main.getSupportFragmentManager().findFragmentByTag("HASIL");
        assertEquals("Sabar", ((TextView) hasil.getView().findViewById(R.id.titlelist)).getText().toString());
        // This leaf theme holds three verses, listed in surah:verse form.
        assertEquals("[ 2:153 ,  2:155 ,  3:200 ]", hasil.dataObjects.toString());
        assertEquals(3, hasil.listView.getAdapter().getCount());
    }

    @Test
    public void drawerDonationItemShowsDonasiFragment() {
        MainMenu main = mainMenu(new Intent());
        main.mNavigationView.getMenu().performIdentifierAction(R.id.donasi, 0);
        shadowOf(Looper.getMainLooper()).idle();

        DonasiFragment donasi = (DonasiFragment) main.getSupportFragmentManager().findFragmentByTag("DONASI");
        WebView web = donasi.getView().findViewById(R.id.isi_teks);
        assertEquals("file:///android_asset/konten/donasi.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void firstDashboardStartsHintOnceOnly() {
        // The first dashboard starts Hint with id_hint 1; a second MainMenu starts nothing, so the
        // record that the hint was shown outlives the first activity.
        Intent hint = shadowOf(mainMenu(new Intent())).getNextStartedActivity();
        assertEquals(Hint.class.getName(), hint.getComponent().getClassName());
        assertEquals(1, hint.getIntExtra("id_hint", 0));

        assertNull(shadowOf(mainMenu(new Intent())).getNextStartedActivity());
    }
}
