/*
 * Robolectric tests of the murotal player AudioPlayerMurotal, opened from MainMenu's drawer. They
 * cover downloading all 114 surahs when none are present, listing and playing the saved files,
 * wrapping next and previous, re-downloading or deleting by long press, the options menu, and
 * broken downloads. Files live in a temp folder set as external storage. A MockWebServer reached
 * through a proxy answers each download with a body naming the requested file, so a test can tell
 * which surah each saved file received. ShadowMediaPlayer gives each track 60 s and reports every
 * player created.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerMurotalTest {

    /** The player keeps its folder in a static field from its first load, so all tests share one. */
    private static File storage;

    /**
     * Holds every MediaPlayer the activity creates, in creation order. The last one is the current
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Read at construction so tearDown can restore it even when serveAudio never ran. serveAudio
     * replaces it with what proxyFor returns.
     */
    private ProxySelector originalProxy = ProxySelector.getDefault();
    private MockWebServer server;
    private File murotal;
    /** The file name whose download the server breaks off halfway. */
    private String broken = "-";

    @Before
    public void setUp() throws Exception {
        // Only the first test creates the directory, and later tests reuse it.
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        murotal = new File(storage, "alhadi/murotal");
        // Deletes files left by an earlier test. The folder may not exist yet, in which case
        // listFiles returns null.
        File[] old = murotal.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        TestSupport.freshDatabase();
    }

    @After
    public void tearDown() throws IOException {
        ProxySelector.setDefault(originalProxy);
        if (server != null) {
            server.shutdown();
        }
    }

    /** Serves every file of audioapp.example as "mp3 <file name>", reached through a proxy. */
    private void serveAudio() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Through an HTTP proxy, the request line carries the full URL, so the file name
                // is taken from it.
                String url = request.getRequestLine().split(" ")[1];
                String body = "mp3 " + url.substring(url.lastIndexOf('/') + 1);
                // The broken name gets a body in 4-byte chunks and a connection dropped mid-body.
                // The default "-" ends no requested URL.
                return url.endsWith(broken)
                        ? new MockResponse().setChunkedBody(body, 4).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                        : new MockResponse().setBody(body);
            }
        });
        server.start();
        originalProxy = TestSupport.proxyFor(server.getPort(), "audioapp.example");
    }

    private String read(String name) throws IOException {
        // Read back as UTF-8 for comparison with the "mp3 <name>" bodies.
        return new String(Files.readAllBytes(new File(murotal, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Durations the retriever gives for 0.mp3 ... 113.mp3: 1 h 2 min 3 s for 0.mp3, i * 61 s for i.mp3. */
    private void durations() {
        for (int i = 0; i < 114; i++) {
            // 0.mp3 gets 3,723,000 ms, which is 3723 s, or 1 h 2 min 3 s, shown as 01:02:03. 1.mp3
            // gets 61,000 ms, shown as 00:01:01.
            ShadowMediaMetadataRetriever.addMetadata(new File(murotal, i + ".mp3").getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, i == 0 ? "3723000" : "" + (i * 61_000));
        }
    }

    /** Opens the player as the app does: the "Murotal" item of MainMenu's drawer. */
    private AudioPlayerMurotal open() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Drops activities started during setup so the next one read is the drawer's.
        shadowOf(menu).clearNextStartedActivities();
        ((NavigationView) menu.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.murotal, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(AudioPlayerMurotal.class.getName(), started.getComponent().getClassName());
        // The player is built from the very intent the drawer item started.
        return Robolectric.buildActivity(AudioPlayerMurotal.class, started).setup().get();
    }

    /** 0.mp3 ... count - 1.mp3, each playing 60 s. */
    private AudioPlayerMurotal playerWithFiles(int count) throws Exception {
        murotal.mkdirs();
        for (int i = 0; i < count; i++) {
            // One byte per file is enough. The metadata and media info registered per path supply
            // the rest.
            Files.write(new File(murotal, i + ".mp3").toPath(), new byte[] {1});
        }
        durations();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Records each player so playing() can read the newest one's source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioPlayerMurotal player = open();
        // Lets the list fill before the tests read its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private DataSource playing() {
        return shadowOf(players.get(players.size() - 1)).getDataSource();
    }

    private DataSource file(int number) {
        return DataSource.toDataSource(new File(murotal, number + ".mp3").getPath());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String notificationText(Activity activity) {
        List<Notification> all = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // Gives null when nothing is posted, otherwise the text of the first notification.
        return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs main-looper work so whatever the button triggers has happened before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutFilesOffersTheDownloadAndSavesEachSurah() throws Exception {
        serveAudio();
        durations();
        AudioPlayerMurotal player = open();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // With no files, opening shows a prompt whose positive button starts the full download.
        assertEquals("ya", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closing marks the end of the whole download.
        TestSupport.waitFor(() -> progress.isShowing() ? null : true);

        assertEquals(100, progress.getProgress());
        // Server names count from 001 while saved names count from 0, so i.mp3 holds surah i+1.
        // Spaces in the name arrive as %20.
        assertEquals("mp3 Sura%20001.mp3", read("0.mp3"));
        assertEquals("mp3 Sura%20010.mp3", read("9.mp3"));
        assertEquals("mp3 Sura%20114.mp3", read("113.mp3"));
        // 113.mp3 is the last file, so 114 files are saved in all.
        assertFalse(new File(murotal, "114.mp3").exists());
        // No toast means no download reported an error.
        assertNull(ShadowToast.getTextOfLatestToast());
        ListView list = player.findViewById(R.id.listaudio);
        assertEquals(114, list.getAdapter().getCount());
        // Row 113 carries the 114th surah's name.
        assertEquals("An Nas", text(TestSupport.row(list, 113), R.id.titleaudio));
    }

    @Test
    public void listsTheSurahsAndPlaysOneAfterAnother() throws Exception {
        AudioPlayerMurotal player = playerWithFiles(3);
        ListView list = player.findViewById(R.id.listaudio);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Al Fatihah", text(list.getChildAt(0), R.id.titleaudio));
        assertEquals("01:02:03", text(list.getChildAt(0), R.id.duration));
        assertEquals("Al Baqarah", text(list.getChildAt(1), R.id.titleaudio));
        assertEquals("00:01:01", text(list.getChildAt(1), R.id.duration));

        list.getChildAt(1).findViewById(R.id.playRec).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped row's file is the current data source and is playing.
        assertEquals(file(1), playing());
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals("Al Baqarah", text(player.findViewById(R.id.titleplay)));
        // The playing row turns pitch_black while the other rows stay abuabu.
        assertEquals(player.getColor(R.color.pitch_black),
                ((TextView) list.getChildAt(1).findViewById(R.id.titleaudio)).getCurrentTextColor());
        int grey = player.getColor(R.color.abuabu);
        assertEquals(grey, ((TextView) list.getChildAt(0).findViewById(R.id.titleaudio)).getCurrentTextColor());
        // Readable as text on the light rows and as the bars' background behind dark text.
        assertTrue(ColorUtils.calculateContrast(grey, Color.WHITE) >= 4.5 && ColorUtils.calculateContrast(Color.BLACK, grey) >= 4.5);
        assertEquals("Al Baqarah", notificationText(player));

        // The track lasts 60 s; at its end the next one plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // When 1.mp3 ends, 2.mp3 starts, and the title and the notification follow it.
        assertEquals(file(2), playing());
        assertEquals("Ali 'Imran", text(player.findViewById(R.id.titleplay)));
        assertEquals("Ali 'Imran", notificationText(player));
    }

    @Test
    public void nextAndPreviousWrapAtTheEnds() throws Exception {
        AudioPlayerMurotal player = playerWithFiles(114);
        ListView list = player.findViewById(R.id.listaudio);
        list.getChildAt(0).findViewById(R.id.playRec).performClick();
        assertEquals(file(0), playing());

        // Previous from the first file wraps to 113.mp3, and next from there wraps back to 0.mp3.
        player.findViewById(R.id.prev_player).performClick();
        assertEquals(file(113), playing());
        player.findViewById(R.id.next_player).performClick();
        assertEquals(file(0), playing());
    }

    @Test
    public void longPressRedownloadsOrDeletesThatSurah() throws Exception {
        serveAudio();
        ListView list = playerWithFiles(3).findViewById(R.id.listaudio);

        list.getChildAt(1).performLongClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the long-press dialog offers deletion and names the row's surah.
        assertEquals("Hapus file audio Al Baqarah", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(choice, DialogInterface.BUTTON_NEGATIVE);
        // The file stays until the confirmation's positive button is pressed.
        assertTrue(new File(murotal, "1.mp3").exists());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(murotal, "1.mp3").exists());

        // Opened again, the other two keep their own surahs, and a row re-downloads its own.
        list = open().findViewById(R.id.listaudio);
        // Reopened, the list holds only 0.mp3 and 2.mp3. Row 1 is therefore 2.mp3 and must name
        // the third surah, not the second.
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).performLongClick();
        choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download ulang audio Ali 'Imran", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(choice, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> progress.isShowing() ? null : true);
        // Only 2.mp3 is replaced by the server's body, while 0.mp3 keeps its single byte.
        assertEquals("mp3 Sura%20003.mp3", read("2.mp3"));
        assertEquals(1, new File(murotal, "0.mp3").length());
    }

    @Test
    public void menuOpensAboutDashboardAndExits() throws Exception {
        AudioPlayerMurotal player = open();
        // With nothing playing, a notification is still posted, with empty text.
        assertEquals("", notificationText(player));

        shadowOf(player).clickMenuItem(R.id.tentangkami);
        assertEquals(Tentang.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // The about screen opens on top and the player stays.
        assertFalse(player.isFinishing());

        shadowOf(player).clickMenuItem(R.id.dashboard);
        assertEquals(MainMenu.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Dashboard returns to MainMenu, finishes the player and removes its notification.
        assertTrue(player.isFinishing());
        assertNull(notificationText(player));

        AudioPlayerMurotal other = open();
        shadowOf(other).clickMenuItem(R.id.keluar);
        assertTrue(other.isFinishing());
        // Exiting finishes the player without starting any screen.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertNull(notificationText(other));
    }

    @Test
    public void aDownloadBrokenOffIsNotKeptAndIsReported() throws Exception {
        // The server cuts off the second surah's file.
        broken = "Sura%20002.mp3";
        serveAudio();
        durations();
        AudioPlayerMurotal player = open();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> progress.isShowing() ? null : true);
        shadowOf(Looper.getMainLooper()).idle();

        // The partial 1.mp3 is deleted, a toast reports the failure, and the list shows the other
        // 113 files.
        assertFalse(new File(murotal, "1.mp3").exists());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ListView list = player.findViewById(R.id.listaudio);
        assertEquals(113, list.getAdapter().getCount());
    }

    @Test
    public void scrollingTheRowsDoesNotMarkTheListChanged() throws Exception {
        ListView list = playerWithFiles(114).findViewById(R.id.listaudio);
        // A one-element array lets the anonymous observer keep a count.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Scrolling 600 px binds new rows, and the adapter must not report a data change while
        // doing so.
        list.scrollListBy(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals(0, changes[0]);
    }

    @Test
    public void closingWhilePlayingStopsTheTimer() throws Exception {
        AudioPlayerMurotal player = playerWithFiles(1);
        ((ListView) player.findViewById(R.id.listaudio)).getChildAt(0).findViewById(R.id.playRec).performClick();
        // As on a device, a released player throws when it is used.
        shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // onDestroy releases the player. Idling 2 s then runs any timer ticks still posted, and in
        // EMULATE mode those would fail on the released player.
        player.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void withoutFilesThePlayerButtonsDoNothing() throws Exception {
        AudioPlayerMurotal player = open();
        // Declines the download, leaving no files.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        player.findViewById(R.id.play_player).performClick();
        player.findViewById(R.id.next_player).performClick();
        player.findViewById(R.id.prev_player).performClick();
        // Play, next and previous change nothing, so the title stays empty.
        assertEquals("", text(player.findViewById(R.id.titleplay)));
    }
}
