/*
 * Robolectric tests of downloading Al Ikhlas's ayah audio from MainMenu, either from the speaker
 * button on an index row or from the surah screen's play button. Each test drives the UI by
 * clicking views and dialog buttons. It then polls the main looper until the background download
 * finishes or fails. Finally it checks the saved files, the AudioStat preference, the shown
 * dialogs and errors, and the player. setUp changes JVM-wide proxy and trust-store settings, and
 * tearDown puts them back.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * The code's https hosts are reached through a local server acting as the proxy (a CONNECT
 * tunnel), with its self-signed certificate put in the JVM's trust store.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

    /**
     * These are the system properties the JVM's default SSL setup reads to find its trust store.
     * Their prior values are kept in savedTrust.
     */
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    private final String[] savedTrust = new String[TRUST.length];
    private ProxySelector savedProxy;
    private final MockWebServer server = new MockWebServer();
    private MainMenu menu;
    private File folder;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // One certificate names both hosts, so the TLS handshake through the tunnel matches
        // whichever host the code contacts.
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("files.audio-host.example")
                .addSubjectAlternativeName("files.recitation.example").build();
        // The second argument makes the server a tunneling proxy. TLS starts only after a CONNECT
        // is answered with UPGRADE_TO_SSL_AT_END.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.start();
        // The value returned here is what tearDown restores as the default ProxySelector.
        savedProxy = TestSupport.proxyFor(server.getPort(), "files.audio-host.example", "files.recitation.example");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty key store to receive the certificate.
        trust.load(null, null);
        trust.setCertificateEntry("server", certificate.certificate());
        // The store is written to a file because the trust-store properties take a path.
        File store = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "secret".toCharArray());
        }
        String[] values = {store.getPath(), "secret", "PKCS12"};
        for (int i = 0; i < TRUST.length; i++) {
            // setProperty returns the previous value, or null when there was none, so tearDown
            // knows whether to restore or clear each property.
            savedTrust[i] = System.setProperty(TRUST[i], values[i]);
        }

        TestSupport.freshDatabase();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every player source reports a 60 s length. The test that idles for 61 s relies on this
        // to run past the last ayah.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        folder = new File(menu.getExternalFilesDir(null), "alhadi/husary");
        prefs = menu.getSharedPreferences(MainMenu.TAG, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ProxySelector.setDefault(savedProxy);
        for (int i = 0; i < TRUST.length; i++) {
            // A property that was unset before is cleared, because System.setProperty rejects a
            // null value.
            if (savedTrust[i] == null) System.clearProperty(TRUST[i]);
            else System.setProperty(TRUST[i], savedTrust[i]);
        }
    }

    /** Each file comes through its own tunnel, since the code builds a new client per file. */
    private void serve(int code) {
        // This queues eight responses in arrival order: for each of the four ayat, a CONNECT
        // answer that opens the tunnel, followed by the file.
        for (int ayah = 1; ayah <= 4; ayah++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
            server.enqueue(new MockResponse().setResponseCode(code).setBody(new Buffer().write(audio(ayah))));
        }
    }

    private static byte[] audio(int ayah) {
        // Each ayah gets a distinct body, so a mix-up between files shows. For example, "ayah 2 "
        // is 7 bytes, repeated 400 times to make 2800 bytes.
        return ("ayah " + ayah + " ").repeat(400).getBytes();
    }

    private void assertFetched(String host) throws Exception {
        for (int ayah = 1; ayah <= 4; ayah++) {
            // takeRequest yields requests in arrival order, so this expects ayah 1 to 4 fetched
            // one after another, each as a CONNECT followed by its GET.
            assertEquals("CONNECT " + host + ":443 HTTP/1.1", server.takeRequest().getRequestLine());
            // The name is 112, the surah number, followed by the ayah padded to three digits, so
            // ayah 3 gives 112003.
            assertEquals("/audio/Husary_128kbps/11200" + ayah + ".mp3", server.takeRequest().getPath());
            assertArrayEquals(audio(ayah), Files.readAllBytes(new File(folder, "11200" + ayah + ".mp3").toPath()));
        }
    }

    private Integer audioStat() {
        // -1 is returned when the key is absent.
        int stat = prefs.getInt("AudioStatAl Ikhlas", -1);
        // Yields null rather than the value until the stored status is 1, so it can serve as the
        // condition that waitFor polls.
        return stat == 1 ? stat : null;
    }

    @Test
    public void indexAudioDialogDownloadsTheSurah() throws Exception {
        serve(200);
        IndexFragment index = TestSupport.openIndex(menu);
        ListView list = index.getView().findViewById(R.id.list_index);
        // Zero-based row 111 is the 112th surah, Al Ikhlas, whose key audioStat reads.
        TestSupport.row(list, 111).findViewById(R.id.audio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the prompt's negative button, the latest dialog is the download's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Only once the status reaches 1 must the progress dialog be closed.
        TestSupport.waitFor(this::audioStat);
        assertFalse(progress.isShowing());
        assertFetched("files.audio-host.example");
        View audio = TestSupport.row(list, 111).findViewById(R.id.audio);
        // Once the audio is present, the row's button background becomes speaker_on.
        assertEquals(R.drawable.speaker_on, shadowOf(audio.getBackground()).getCreatedFromResId());

        // A second click plays instead of prompting. The surah screen opens with its player footer
        // shown.
        TestSupport.row(list, 111).findViewById(R.id.audio).performClick();
        SuratFragment surat = TestSupport.loaded(menu);
        assertEquals(View.VISIBLE, surat.getView().findViewById(R.id.player_footer_bg).getVisibility());
    }

    @Test
    public void suratPlayDownloadsTheSurahThenPlays() throws Exception {
        serve(200);
        SuratFragment surat = TestSupport.openSurah(TestSupport.openIndex(menu), 111);
        // audio_btn goes first. btnPlay then prompts, and the positive button starts the download.
        surat.getView().findViewById(R.id.audio_btn).performClick();
        surat.getView().findViewById(R.id.btnPlay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        TestSupport.waitFor(this::audioStat);
        assertFalse(progress.isShowing());
        assertFetched("files.recitation.example");
        // Runs pending main-thread work so playback starts and the first ayah gets highlighted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView ayat = surat.getView().findViewById(R.id.list_quran);
        assertTrue(playing(ayat, 0));

        View play = surat.getView().findViewById(R.id.btnPlay);
        play.performClick();
        // Clicking play while playing pauses, and the button shows the play icon again.
        assertEquals(R.drawable.play, shadowOf(((ImageButton) play).getDrawable()).getCreatedFromResId());
        surat.getView().findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves the highlight to the second ayah.
        assertTrue(playing(ayat, 1));
        surat.getView().findViewById(R.id.btnPrevious).performClick();
        surat.getView().findViewById(R.id.btnPrevious).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // From the second ayah, two presses of previous reach the fourth, because previous wraps
        // from the first ayah to the last.
        assertTrue(playing(ayat, 3));
        // Idling past the 60 s length ends the last ayah. Playback stops there rather than
        // wrapping, and the footer hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(playing(ayat, 3));
        assertEquals(View.GONE, surat.getView().findViewById(R.id.player_footer_bg).getVisibility());
    }

    private static boolean playing(ListView ayat, int position) {
        TextView arab = TestSupport.row(ayat, position).findViewById(R.id.arab);
        // This text colour marks the ayah being played.
        return arab.getCurrentTextColor() == Color.rgb(59, 108, 220);
    }

    @Test
    public void notFoundSavesNothingAndShowsTheError() throws Exception {
        serve(404);
        SuratFragment surat = TestSupport.openSurah(TestSupport.openIndex(menu), 111);
        surat.getView().findViewById(R.id.btnPlay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View decor = menu.getWindow().getDecorView();
        String error = "Error : server audio Quran tidak dapat diakses. 404";
        // Polls up to 200 times, 20 ms apart (about 4 s), running the main looper each time so the
        // error posted from the download thread can show.
        for (int i = 0; i < 200 && !TestSupport.shows(decor, error); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(TestSupport.shows(decor, error));
        // Nothing is saved. The status is 0, not the -1 default, so the failure was recorded.
        assertEquals(0, folder.list().length);
        assertEquals(0, prefs.getInt("AudioStatAl Ikhlas", -1));
    }

    /** Answers each CONNECT with the tunnel and each file by its path, in whatever order they come. */
    private void answer(Function<String, MockResponse> file) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Answers by request rather than from a queue, so the order of concurrent or
                // repeated requests does not matter.
                return request.getMethod().equals("CONNECT") ? peek() : file.apply(request.getPath());
            }

            @Override
            public MockResponse peek() {
                // The server reads peek's socket policy while serving a tunnel to decide when TLS
                // begins, so peek must give the upgrade policy.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
    }

    /** Starts Al Ikhlas's download from the index and returns its progress dialog. */
    private static Dialog indexDownload(IndexFragment index) {
        TestSupport.row(index.getView().findViewById(R.id.list_index), 111).findViewById(R.id.audio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the progress dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void suratDownload(SuratFragment surat) {
        surat.getView().findViewById(R.id.btnPlay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the window shows a text that starts so. */
    private void waitShown(String start) throws InterruptedException {
        // Like audioStat, the condition gives null while the text is absent.
        TestSupport.waitFor(() -> shows(menu.getWindow().getDecorView(), start) ? true : null);
    }

    private static boolean shows(View view, String start) {
        // Searches the view tree depth-first for a TextView whose text begins with start.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void indexCancelStopsTheDownload() throws Exception {
        // Each file waits 300 ms before its headers, which leaves time to cancel before any file
        // is complete.
        answer(path -> new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS).setBody(new Buffer().write(audio(1))));
        indexDownload(TestSupport.openIndex(menu)).findViewById(R.id.batal).performClick();
        // Roughly 3 s of polling lets any download thread that is still running reach the point
        // where it would write the file.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(new File(folder, "112004.mp3").exists());
    }

    @Test
    public void indexShowsEveryError() throws Exception {
        // Ayah 1 gets a 404 and the other three get a 500. The test waits until a 500 message is
        // shown, even though a 404 is reported too.
        answer(path -> new MockResponse().setResponseCode(path.endsWith("1.mp3") ? 404 : 500));
        indexDownload(TestSupport.openIndex(menu));
        // The four answers are in before the main looper runs the errors they report.
        while (server.getRequestCount() < 8) {
            Thread.sleep(20);
        }
        // The extra half second lets the download threads post their results after the last
        // request arrives.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        waitShown("Error : server audio al-hadi tidak dapat diakses 500");
    }

    @Test
    public void indexDropsAndReportsAFileCutOff() throws Exception {
        // Only the fourth ayah's body is cut off mid-transfer. The other files arrive whole.
        answer(path -> new MockResponse().setBody(new Buffer().write(audio(4)))
                .setSocketPolicy(path.endsWith("4.mp3") ? SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY : SocketPolicy.KEEP_OPEN));
        indexDownload(TestSupport.openIndex(menu));
        waitShown("Error : masalah koneksi internet ");
        // The partly written fourth file must not be left behind.
        assertFalse(new File(folder, "112004.mp3").exists());
    }

    @Test
    public void suratShowsTheErrorOfTheNextTryToo() throws Exception {
        // A one-element array lets the lambda read a code that the test changes between tries.
        int[] code = {404};
        answer(path -> new MockResponse().setResponseCode(code[0]));
        SuratFragment surat = TestSupport.openSurah(TestSupport.openIndex(menu), 111);
        suratDownload(surat);
        waitShown("Error : server audio Quran tidak dapat diakses. 404");
        // A second try after a failure must report its own error.
        code[0] = 500;
        suratDownload(surat);
        waitShown("Error : server audio Quran tidak dapat diakses. 500");
    }
}
