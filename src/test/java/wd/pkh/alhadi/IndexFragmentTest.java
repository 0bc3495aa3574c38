/*
 * Checks the surah index built from a fresh database: it lists all 114 surahs with number, Latin
 * and Arabic names, and opening an entry shows that surah's verse list and headers.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    /**
     * Reads the text of one TextView inside a list row or a fragment view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSurahsAndOpensAlBaqarah() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        IndexFragment index = TestSupport.openIndex(menu);
        ListView list = index.getView().findViewById(R.id.list_index);

        // Row positions are zero-based, so position 113 holds the last surah.
        assertEquals(114, list.getAdapter().getCount());
        View last = TestSupport.row(list, 113);
        assertEquals("114", text(last, R.id.noayat));
        assertEquals("An Nas", text(last, R.id.sura));
        assertEquals("الناس", text(last, R.id.arab));

        // Position 1 is the second surah, whose 286 verses become the rows of the verse list.
        SuratFragment surat = TestSupport.openSurah(index, 1);
        ListView ayat = surat.getView().findViewById(R.id.list_quran);
        assertEquals(286, ayat.getAdapter().getCount());
        assertEquals("Q.S. Al Baqarah : 286 ayat", text(surat.getView(), R.id.header_kiri));
        assertEquals("البقرة", text(surat.getView(), R.id.titletext));
    }
}
