/*
 * Robolectric tests that drive MainMenu from its dashboard into the theme tree, the verse study,
 * search by theme, by translation and by Arabic word, the toolbar search and the bundled HTML
 * pages, and check what each screen shows. Before each test the database is prepared fresh and a
 * MainMenu is built and resumed. After each test DBAdapter's static connection is cleared so the
 * next test gets a new adapter. The helpers work on whichever fragment sits in content_frame: tap
 * and select click or pick, then drain the main looper so fragment transactions and list layouts
 * finish before the view-tree walkers texts and find read labels in layout order.
 */
package wd.pkh.alhadi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import wd.pkh.alhadi.databases.DBAdapter;

/** Themes, verse study, search and the bundled pages, reached from MainMenu's dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to lay out all eight top themes
public class ThemesAndSearchTest {

    /**
     * The activity under test; every helper reads the current fragment from it, and the keyword
     * test replaces it with a second activity.
     */
    private MainMenu menu;

    @Before
    public void openMainMenu() throws Exception {
        // Runs before the activity is built, so the activity's first queries already see the
        // prepared database.
        TestSupport.freshDatabase();
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Drains work posted during setup so the first screen is in place before a test taps
        // anything.
        idle();
    }

    @After
    public void dropDatabaseAdapter() throws Exception {
        // A later test that copies the database without resetting the adapter would otherwise
        // be handed this test's adapter, bound to this test's app.
        Field adapter = DBAdapter.class.getDeclaredField("mDBConnection");
        // Lets reflection write the field whatever its declared access.
        adapter.setAccessible(true);
        // A null target works only because the field is static; the adapter itself is set to null.
        adapter.set(null, null);
    }

    @Test
    public void tematikWalksTheTreeToALeafsVersesAndHomeReturnsToTheTop() {
        // Each tap clicks a view in the current fragment and then idles, so the next line already
        // sees the new screen.
        tap(R.id.tematik);
        // The eight top themes in upper case; the tall h1200dp screen keeps every row laid out,
        // since a ListView has children only for the rows that fit.
        List<String> top = asList("AQIDAH", "AKHLAK", "SYARIAH", "ILMU", "KISAH", "ALAM DUNIA",
                "ALAM GHAIB", "ALAM AKHIRAT");
        // texts collects every non-blank TextView under the list, so this compares exactly the row
        // labels, in order.
        assertEquals(top, texts(view(R.id.list_tematik)));

        tap("AQIDAH");
        assertEquals(asList("Tauhid", "Rukun Iman"), texts(view(R.id.list_tematik)));
        // The breadcrumb strip names the opened level in title case, not in the upper case of the
        // top list.
        assertEquals(asList("Aqidah"), texts(view(R.id.horizontallistview)));
        tap("Rukun Iman");
        assertEquals(asList("Aqidah", "Rukun Iman"), texts(view(R.id.horizontallistview)));
        // A leaf with no sub-themes opens HasilFragment with its verses instead of another theme
        // level.
        tap("Iman kepada Malaikat");

        assertTrue(current() instanceof HasilFragment);
        assertEquals("Iman kepada Malaikat", text(view(R.id.titlelist)));
        // On the verse screen the same strip holds one space-padded reference per verse, and the
        // labels are compared untrimmed.
        assertEquals(asList(" 2:285 ", " 35:1 ", " 66:6 "), texts(view(R.id.horizontallistview)));
        ListView verses = view(R.id.list_hasil);
        assertEquals(3, verses.getChildCount());
        View first = verses.getChildAt(0);
        assertEquals("Q.S. Al Baqarah, 2 : 285", text(first.findViewById(R.id.title)));
        // The Arabic text must end with the verse number mark enclosed in ornate parentheses.
        assertTrue(text(first.findViewById(R.id.arab)).endsWith("\uFD3F\u0662\u0668\u0665\uFD3E"));
        assertTrue(text(first.findViewById(R.id.arti)).contains("malaikat-malaikat-Nya"));
        assertEquals("Q.S. At Tahrim, 66 : 6", text(verses.getChildAt(2).findViewById(R.id.title)));
        // Back shows the level the leaf was picked from, alone; the leaf opens its verses again.
        assertEquals("Rukun Iman", TestSupport.back(menu).requireArguments().getString("tema"));
        // Tapping the leaf again on the restored level opens its verses a second time.
        tap("Iman kepada Malaikat");

        // The home icon jumps straight back to the top level of the tree, whatever the depth.
        tap(R.id.homeicon);
        assertTrue(current() instanceof TematikFragment);
        assertEquals(top, texts(view(R.id.list_tematik)));
    }

    @Test
    public void breadcrumbReopensItsLevelAndHomeClearsTheTrail() {
        tap(R.id.tematik);
        tap("AQIDAH");
        tap("Rukun Iman");

        // The click goes to the "Aqidah" crumb inside the strip, then idle lets the level swap
        // finish.
        find(view(R.id.horizontallistview), "Aqidah").performClick();
        idle();
        assertEquals(asList("Tauhid", "Rukun Iman"), texts(view(R.id.list_tematik)));
        assertEquals(asList("Aqidah"), texts(view(R.id.horizontallistview)));

        tap(R.id.homeicon);
        // Home restores all eight top themes, the top-level title and an empty trail.
        assertEquals(8, texts(view(R.id.list_tematik)).size());
        assertEquals("Tema Besar", text(view(R.id.breadcrumb)));
        assertEquals(View.GONE, view(R.id.homeicon).getVisibility());
        assertEquals(asList(), texts(view(R.id.horizontallistview)));
        // Back steps through each earlier level alone and ends on the dashboard.
        assertEquals("Aqidah", TestSupport.back(menu).requireArguments().getString("tema"));
        assertEquals("Rukun Iman", TestSupport.back(menu).requireArguments().getString("tema"));
        assertEquals("Aqidah", TestSupport.back(menu).requireArguments().getString("tema"));
        // The top level is opened with no arguments bundle at all, unlike the named levels before
        // it.
        assertNull(TestSupport.back(menu).getArguments());
        assertTrue(TestSupport.back(menu) instanceof DashboardFragment);
    }

    @Test
    public void kajianAyatShowsTheThemeChainOfAnAyahThatOpensTematikAndNothingForAnAyahWithout() {
        tap(R.id.kajianayat);
        Spinner surat = view(R.id.surat);
        Spinner ayat = view(R.id.ayat);
        // The surah spinner holds all 114 surahs, and the ayah spinner is filled for the selected
        // surah, 7 for Al Fatihah.
        assertEquals(114, surat.getCount());
        assertEquals("1-Al Fatihah", surat.getSelectedItem());
        assertEquals(7, ayat.getCount());
        // Positions are zero-based: position 6 is the seventh surah, and the ayah spinner is
        // refilled to its 206 ayahs.
        select(surat, 6);
        assertEquals("7-Al A'raf", surat.getSelectedItem());
        assertEquals(206, ayat.getCount());

        select(surat, 1);
        // Position 1 is Al Baqarah and ayah position 254 is ayah 255, since position 0 is ayah 1.
        select(ayat, 254);
        tap(R.id.searchbtn);
        // The chain runs from the ayah's theme up to its root, one button per level.
        assertEquals(asList("Tauhid", "Aqidah"), texts(view(R.id.kajianayat)));
        assertEquals("Tauhid", text(view(R.id.titlekajian)));

        // 2:1 is linked to no theme; the chain found for 2:255 must not come back.
        select(ayat, 0);
        // The list must be cleared first, or the 2:255 chain would still show.
        tap(R.id.searchbtn);
        assertEquals(asList(), texts(view(R.id.kajianayat)));

        // Position 16 with ayah position 22 selects 17:23; its chain's "Akhlak" button opens that
        // theme's sub-themes in TematikFragment.
        select(surat, 16);
        select(ayat, 22);
        tap(R.id.searchbtn);
        tap("Akhlak");
        assertEquals(asList("Sabar", "Syukur", "Berbakti kepada Orang Tua", "Jujur"), texts(view(R.id.list_tematik)));
    }

    @Test
    public void kajianAyatListsBothThemesOfAnAyahAndItsChainOpensTematik() {
        // Position 152 is 2:153, which is linked to two themes, so numbered choice buttons show
        // instead of a chain.
        studyAlBaqarahAyat(152);
        assertEquals(asList("1.) Sabar", "2.) Shalat"), texts(view(R.id.kajianayat)));

        // Picking a numbered theme swaps the buttons for that theme's chain.
        tap("2.) Shalat");
        assertEquals(asList("Shalat", "Syariah"), texts(view(R.id.kajianayat)));
        tap("Syariah");

        assertTrue(current() instanceof TematikFragment);
        assertEquals(asList("Shalat", "Puasa", "Zakat", "Haji"), texts(view(R.id.list_tematik)));
        // The strip labels the theme level with the screen it came from instead of a breadcrumb
        // trail.
        assertEquals(asList("Kajian Ayat : Syariah"), texts(view(R.id.horizontallistview)));
        assertTrue(TestSupport.back(menu) instanceof KajianAyatFragment);
        tap(R.id.homeicon);
        assertTrue(current() instanceof DashboardFragment);
        // Home shows the dashboard, yet the study screen is still on the back stack beneath it.
        assertTrue(TestSupport.back(menu) instanceof KajianAyatFragment);
    }

    @Test
    public void kajianAyatThemeButtonsForwardTheirOwnParent() {
        // Position 284 is 2:285, whose chain has three levels, so a middle button can be tested.
        studyAlBaqarahAyat(284);
        assertEquals(asList("Iman kepada Malaikat", "Rukun Iman", "Aqidah"), texts(view(R.id.kajianayat)));
        tap("Rukun Iman");
        // The middle button forwards the parent stored for that button in "ortu", not the one for
        // the leaf the chain started from.
        assertEquals("1", current().requireArguments().getString("ortu"));
    }

    @Test
    public void tematikBackStepsUpToTheParentLevel() {
        tap(R.id.tematik);
        tap("AQIDAH");
        tap("Rukun Iman");
        ((TematikFragment) current()).backButtonWasPressed();
        idle();
        assertEquals(asList("Tauhid", "Rukun Iman"), texts(view(R.id.list_tematik)));
    }

    @Test
    public void pencarianByThemeListsMatchesAndOpensTheTheme() {
        tap(R.id.pencarian);
        // A term matching no theme shows the not-found message and leaves the result list empty.
        search("zzz");
        assertEquals("data tidak ditemukan", text(view(R.id.hasilcari)));
        assertEquals(asList(), texts(view(R.id.listHasil)));

        // A partial term matches theme names that contain it, here only Sabar.
        search("sab");
        assertEquals(asList("Sabar"), texts(view(R.id.listHasil)));
        tap("Sabar");

        // Sabar has no sub-themes, so TematikFragment passes on to its verses.
        assertTrue(current() instanceof HasilFragment);
        assertEquals("Sabar", text(view(R.id.titlelist)));
        assertEquals(asList(" 2:153 ", " 2:155 ", " 3:200 "), texts(view(R.id.horizontallistview)));
        assertTrue(TestSupport.back(menu) instanceof Pencarian);
    }

    @Test
    public void pencarianByTranslationGroupsPerSurahAndSharesALongPressedVerse() {
        tap(R.id.pencarian);
        ((RadioButton) view(R.id.radio_terjemah)).setChecked(true);
        search("zzz");
        ExpandableListView groups = view(R.id.lvExp);
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
        // An empty term yields no groups rather than listing every verse.
        search("");
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());

        search("sabar");
        // 44 surahs contain the word; each header must end with its own verse count.
        assertGroupedWithCounts(groups, 44, "Q.S.Al Baqarah, sebanyak: 6 kata", "Q.S.Ali 'Imran, sebanyak: 7 kata");
        groups.expandGroup(1);
        idle();
        // With only group 1 expanded, flat positions are header 0, header 1, then the first Ali
        // 'Imran verse at position 2.
        View verse = groups.getChildAt(2);
        assertMarked(verse.findViewById(R.id.arti), "sabar");

        // The long press shows a share chooser and also puts the same text on the clipboard, so
        // both must agree.
        String shared = share(groups, 2);
        assertTrue(shared, shared.contains("\"(Juga) orang yang sabar, orang yang jujur"));
        assertTrue(shared, shared.contains("(Q.S.Ali 'Imran:17)"));
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The same search again lists the same groups, not an empty list.
        search("sabar");
        assertEquals(44, groups.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pencarianByArabicWordMatchesTextTypedWithoutMarksAndSharesALongPressedVerse() {
        // The word is typed without marks and must still match the stored Arabic text, which
        // carries them.
        ExpandableListView groups = searchArabic("الرحمن");
        assertGroupedWithCounts(groups, 18, "Q.S.Al Fatihah, sebanyak: 2 kata");
        groups.expandGroup(0);
        idle();
        // With group 0 expanded, flat position 1 is its first verse, 1:1.
        View verse = groups.getChildAt(1);
        assertEquals("Dengan nama Allah Yang Maha Pengasih, Maha Penyayang", text(verse.findViewById(R.id.arti)));
        Spanned arab = (Spanned) ((TextView) verse.findViewById(R.id.arab)).getText();
        // The typed word occurs once in 1:1, so exactly one highlight span is expected.
        assertEquals(1, arab.getSpans(0, arab.length(), BackgroundColorSpan.class).length);
        assertTrue(share(groups, 1).contains("(Q.S.Al Fatihah:1)"));

        search("zzz");
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
        search("");
        assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pencarianByArabicWordMarksEachOccurrenceAndShowsTheAyahNumberAsStored() {
        ExpandableListView groups = searchArabic("عليهم");
        groups.expandGroup(0);
        idle();
        // 1:7 holds the word twice.
        Spanned arab = (Spanned) ((TextView) groups.getChildAt(1).findViewById(R.id.arab)).getText();
        assertEquals(2, arab.getSpans(0, arab.length(), BackgroundColorSpan.class).length);
        // getChildView builds group 0's second verse through the adapter directly, without needing
        // it on screen, and the two trailing spaces of the number are kept.
        View verse = groups.getExpandableListAdapter().getChildView(1, 1, false, null, groups);
        assertTrue(text(verse.findViewById(R.id.arab)).endsWith("\uFD3F\u0662\u0660\uFD3E  "));
    }

    @Test
    public void pencarianOpenedWithAKeywordOpensATappedTheme() {
        // A second activity is built with a "keyword" extra; menu now points to it, so every later
        // helper acts on this one.
        menu = Robolectric.buildActivity(MainMenu.class, new Intent(Alhadi.getContext(), MainMenu.class).putExtra("keyword", "sab")).setup().get();
        idle();
        tap(R.id.pencarian);
        // No term is typed: the keyword from the intent already fills the results, and the tapped
        // theme opens its verses.
        tap("Sabar");
        assertTrue(current() instanceof HasilFragment);
        assertEquals("Sabar", text(view(R.id.titlelist)));
    }

    @Test
    public void toolbarSearchGroupsVersesAndBackReopensTheLastSurah() {
        tap(R.id.indeks);
        ((View) find(view(R.id.list_index), "Al Baqarah").getParent()).performClick();
        idle();
        // menu.menu is the activity's options menu, and the search item's action view is the
        // EditText the term is typed into.
        EditText keyword = (EditText) menu.menu.findItem(R.id.search).getActionView();
        keyword.setText("sabar");
        // Fires the keyboard's search action, as pressing search on the keyboard would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        assertTrue(current() instanceof HasilPencarian);
        assertEquals("Hasil pencarian kata: sabar", text(view(R.id.teks_judul)));
        ExpandableListView groups = view(R.id.lvExp);
        assertGroupedWithCounts(groups, 44, "Q.S.Al Baqarah, sebanyak: 6 kata", "Q.S.Ali 'Imran, sebanyak: 7 kata");
        groups.expandGroup(0);
        idle();
        assertMarked(groups.getChildAt(1).findViewById(R.id.arti), "sabar");

        tap(R.id.back_btn);
        // Back reopens the surah screen that was shown before the search, found by its "SURAT" tag
        // with that surah's id and name.
        assertEquals("SURAT", current().getTag());
        assertEquals(2, current().requireArguments().getInt("id"));
        assertEquals("Al Baqarah", current().requireArguments().getString("sura"));
        // The results screen stays on the back stack below the reopened surah.
        assertTrue(TestSupport.back(menu) instanceof HasilPencarian);
    }

    @Test
    public void toolbarSearchClosesItsCursors() {
        EditText keyword = (EditText) menu.menu.findItem(R.id.search).getActionView();
        keyword.setText("sabar");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        HasilPencarian results = (HasilPencarian) current();
        // Both cursors behind the results must already be closed once the screen is shown; the
        // fields are read directly.
        assertTrue(results.pencarian_quran.isClosed());
        assertTrue(results.pencarian_ayat.isClosed());
    }

    @Test
    public void bundledPagesLoadTheirHtmlWithTheirTitles() throws Exception {
        tap(R.id.pengantar);
        assertPage("Pengantar", "konten/pengantar.html");
        // Returns to the dashboard, since tap only finds views in the current fragment.
        TestSupport.back(menu);
        tap(R.id.tentangkami);
        assertPage("Tentang Kami", "konten/tentang.html");
        NavigationView drawer = menu.findViewById(R.id.shitstuff);
        // The donation page is opened from the navigation drawer's menu, not from a dashboard
        // button.
        drawer.getMenu().performIdentifierAction(R.id.donasi, 0);
        idle();
        assertPage("Donasi", "konten/donasi.html");
    }

    private void assertPage(String title, String asset) throws Exception {
        assertEquals(title, text(view(R.id.title_topik)));
        WebView page = view(R.id.isi_teks);
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws IOException if the file is not among the app's assets, so the
        // URL is proven to point at a real page.
        menu.getAssets().open(asset).close();
    }

    /** Checks the group count and first headers, and that every header's count is its verses. */
    private static void assertGroupedWithCounts(ExpandableListView list, int groups, String... headers) {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(groups, adapter.getGroupCount());
        for (int g = 0; g < groups; g++) {
            // getGroupView builds each header even when it is off screen, so all groups are
            // checked, not only the visible ones.
            String header = text(adapter.getGroupView(g, false, null, list).findViewById(R.id.lblListHeader));
            if (g < headers.length) {
                assertEquals(headers[g], header);
            }
            // For example, Al Baqarah's header must end in ": 6 kata" and the group must hold 6
            // verses.
            assertTrue(header, header.endsWith(": " + adapter.getChildrenCount(g) + " kata"));
        }
    }

    private static void assertMarked(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // Lower-casing lets a capitalised first occurrence match; the first span over it must
        // start and end exactly on the word.
        int at = text.toString().toLowerCase().indexOf(word);
        BackgroundColorSpan[] marks = text.getSpans(at, at + word.length(), BackgroundColorSpan.class);
        assertEquals(at, text.getSpanStart(marks[0]));
        assertEquals(at + word.length(), text.getSpanEnd(marks[0]));
    }

    /** Long-presses the verse at that flat position and returns the text it shares. */
    private String share(ExpandableListView groups, int position) {
        // Invokes the list's long-press listener directly with the row view and id at that flat
        // position.
        groups.getOnItemLongClickListener().onItemLongClick(groups, groups.getChildAt(position), position, groups.getItemIdAtPosition(position));
        // The started activity is the chooser; its EXTRA_INTENT carries the send intent holding
        // the shared text.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens the verse study, picks Al Baqarah and the ayah at that position and searches it. */
    private void studyAlBaqarahAyat(int ayatPosition) {
        tap(R.id.kajianayat);
        // Position 1 in the surah spinner is Al Baqarah.
        select(view(R.id.surat), 1);
        select(view(R.id.ayat), ayatPosition);
        tap(R.id.searchbtn);
    }

    /** Opens the search screen, picks the Arabic mode and searches the word. */
    private ExpandableListView searchArabic(String word) {
        tap(R.id.pencarian);
        ((RadioButton) view(R.id.radio_arab)).setChecked(true);
        search(word);
        return view(R.id.lvExp);
    }

    private void search(String word) {
        ((EditText) view(R.id.inputPencarian)).setText(word);
        tap(R.id.but_Search);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling lets selection callbacks run, so choosing a surah refills the ayah spinner before
        // the next selection.
        idle();
    }

    private Fragment current() {
        // content_frame holds the current screen; the result is null if no fragment is there.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends View> T view(int id) {
        // requireView throws if the current fragment has no view yet.
        return current().requireView().findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private void tap(String label) {
        // Searches the whole current screen and clicks the first match in depth-first order; a
        // label not found leaves null and the click throws.
        find(current().requireView(), label).performClick();
        idle();
    }

    private static View find(View view, String label) {
        // contentEquals compares the label with the text whether it is a plain String or styled
        // text.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The non-blank texts shown under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Blank texts are skipped but kept texts are not trimmed, which is why references compare
        // as " 2:285 ".
        if (view instanceof TextView && !text(view).trim().isEmpty()) {
            out.add(text(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as fragment commits and posted
        // layout passes.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
