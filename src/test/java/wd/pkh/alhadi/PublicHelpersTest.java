/*
 * Robolectric tests for three public helpers: DownloadTask, DBAdapter and
 * CustomOnItemSelectedListener. The download tests serve a file from a local MockWebServer. They
 * expect it saved under "alhadi" in external storage, named after the URL's last path segment, and
 * expect no file to be left behind when the connection is refused or broken off. The database
 * tests start from TestSupport.freshDatabase. They first read surah and ayah lists, then insert,
 * update, select and delete a row in tema_hirarki through the opened database.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import wd.pkh.alhadi.databases.CustomOnItemSelectedListener;
import wd.pkh.alhadi.databases.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

    @Test
    public void downloadTaskSavesTheFileUnderAlhadiAndIgnoresARefusedConnection() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response, so only the first request to this server gets the body.
        server.enqueue(new MockResponse().setBody("surah one"));
        server.start();
        String url = server.url("/x/001.mp3").toString();
        // get() blocks until the background work returns its Boolean, so true here means the file
        // was fully saved.
        assertEquals(true, new DownloadTask().execute(url).get());
        // Shutting down here is what makes the second download below meet a refused connection.
        server.shutdown();

        File alhadi = new File(Environment.getExternalStorageDirectory(), "alhadi");
        // The saved name is the URL's last segment, "001.mp3", inside the alhadi folder.
        assertEquals("surah one", new String(Files.readAllBytes(new File(alhadi, "001.mp3").toPath()), StandardCharsets.UTF_8));

        // The server is gone now, so the connection is refused.
        assertEquals(false, new DownloadTask().execute(url.replace("001", "002")).get());
        assertFalse(new File(alhadi, "002.mp3").exists());
    }

    @Test
    public void downloadTaskReportsADownloadBrokenOffAndKeepsNoPart() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body goes out in chunks of at most 4 bytes and the socket drops partway through, so
        // the download fails mid-stream rather than at connect time.
        server.enqueue(new MockResponse().setChunkedBody("surah three", 4).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        assertEquals(false, new DownloadTask().execute(server.url("/x/003.mp3").toString()).get());
        server.shutdown();
        // A broken download must leave no partial 003.mp3 behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "alhadi/003.mp3").exists());
    }

    @Test
    public void dbAdapterListsSurahsAndTheirAyat() throws Exception {
        DBAdapter db = TestSupport.freshDatabase();

        List<String> surahs = db.getAllSura();
        assertEquals(114, surahs.size());
        // Each entry reads "number-name", and getAllAya below takes that same string as its key.
        assertEquals("1-Al Fatihah", surahs.get(0));
        assertEquals("114-An Nas", surahs.get(113));

        List<String> ayat = db.getAllAya(surahs.get(1));
        // The second surah lists its 286 ayat as the strings "1" to "286".
        assertEquals(286, ayat.size());
        assertEquals("1", ayat.get(0));
        assertEquals("286", ayat.get(285));
    }

    @Test
    public void dbAdapterWritesThroughTheOpenedDatabase() throws Exception {
        DBAdapter db = TestSupport.freshDatabase();
        // Writes go through the database opened here, which is closed at the end of the test.
        db.openDataBase();

        ContentValues theme = new ContentValues();
        theme.put("tema", "Uji");
        // ortu is stored as SQL NULL and comes back as a null element in the row list.
        theme.putNull("ortu");
        long id = db.insertRecordsInDB("tema_hirarki", null, theme);
        assertTrue(id > 0);
        String[] byId = {String.valueOf(id)};
        // This overload takes table, columns and selection and returns one List of column values
        // per row.
        assertEquals(Collections.singletonList(Arrays.asList("Uji", null)),
                db.selectRecordsFromDBList("tema_hirarki", new String[] {"tema", "ortu"}, "_id = ?", byId, null, null, null));

        theme.put("tema", "Uji dua");
        // updateRecordsInDB returns the number of rows changed, while updateRecordInDB returns a
        // boolean that is false when no row matches, as with id -1.
        assertEquals(1, db.updateRecordsInDB("tema_hirarki", theme, "_id = ?", byId));
        assertTrue(db.updateRecordInDB("tema_hirarki", theme, "_id = ?", byId));
        assertFalse(db.updateRecordInDB("tema_hirarki", theme, "_id = ?", new String[] {"-1"}));
        assertEquals(Collections.singletonList(Arrays.asList("Uji dua", null)),
                db.selectRecordsFromDBList("SELECT tema, ortu FROM tema_hirarki WHERE _id = ?", byId));

        assertEquals(1, db.deleteRecordInDB("tema_hirarki", "_id = ?", byId));
        assertEquals(0, db.selectRecordsFromDBList("SELECT tema FROM tema_hirarki WHERE _id = ?", byId).size());
        db.close();
    }

    @Test
    public void customOnItemSelectedListenerToastsTheSelectedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new String[] {"Al Fatihah", "Al Baqarah"}));
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        activity.setContentView(spinner);
        spinner.setSelection(1);
        // setSelection only posts the selection, so the main looper must run before onItemSelected
        // fires and shows the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OnItemSelectedListener : Al Baqarah", ShadowToast.getTextOfLatestToast());
    }
}
