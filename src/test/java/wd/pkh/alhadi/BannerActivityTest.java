/*
 * Drives BannerActivity under Robolectric against a MockWebServer that acts as an HTTPS API
 * reached through a CONNECT proxy, with a second plain server for the banner image. setUp makes a
 * throwaway certificate, has the server present it, points the default ProxySelector at the server
 * and makes Ion's TLS trust that certificate; tearDown undoes these steps in reverse. The shared
 * reply field is the body the dispatcher serves to every non-CONNECT request, so each test sets it
 * before launching the activity.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

    /**
     * Overwritten in setUp with whatever TestSupport.proxyFor returns; tearDown installs that
     * selector as the default again.
     */
    private ProxySelector originalProxy = ProxySelector.getDefault();
    /** Stands in for api.alhadi.example: an HTTPS server behind a CONNECT proxy. */
    private final MockWebServer api = new MockWebServer();
    /**
     * Ion's shared SSL middleware, kept so tearDown can reset the context that setUp put on it.
     */
    private AsyncSSLSocketMiddleware ionSsl;
    /**
     * Written on the test thread and read on MockWebServer's dispatcher thread, hence volatile.
     */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One self-made certificate serves both sides: the server presents it for the API host
        // name and the client trusts only it.
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.alhadi.example").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        // The second argument turns on tunnelling: the server first answers plain CONNECT requests
        // and starts TLS only after one of them.
        api.useHttps(serverCerts.sslSocketFactory(), true);
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A CONNECT gets an empty response that switches the socket to TLS; any other
                // request gets the current reply with no-store, so a later launch is not served a
                // cached earlier body.
                return request.getMethod().equals("CONNECT")
                        ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders()
                        : new MockResponse().setBody(reply).addHeader("Cache-Control", "no-store");
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        api.start();
        originalProxy = TestSupport.proxyFor(api.getPort(), "api.alhadi.example");
        // Ion follows the default ProxySelector, but does TLS with an SSLContext of its own, taken
        // once when it loads (not SSLContext.getDefault()); it trusts the test certificate here.
        ionSsl = Ion.getDefault(Alhadi.getContext()).getHttpClient().getSSLSocketMiddleware();
        ionSsl.setSSLContext(clientCerts.sslContext());
    }

    @After
    public void tearDown() throws IOException {
        ionSsl.setSSLContext(null);
        ProxySelector.setDefault(originalProxy);
        api.shutdown();
    }

    /** The next request Ion sends through the tunnel (it keeps the tunnel open between requests). */
    private String takeGet() throws InterruptedException {
        RecordedRequest request;
        // Skips CONNECT entries; each wait gives up after 10 seconds, and then null is returned in
        // place of a request line.
        do {
            request = api.takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && request.getMethod().equals("CONNECT"));
        return request == null ? null : request.getRequestLine();
    }

    @Test
    public void onlineShowsTheBannerImageAndItsLink() throws Exception {
        MockWebServer images = new MockWebServer();
        // A real 4 by 2 PNG, so the image loader can decode it and set a drawable.
        BufferedImage png = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        images.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
        images.start();
        try {
            // url_gambar points at the second server, so the image fetch bypasses the proxy and
            // can be checked on its own.
            reply = "{\"url_gambar\": \"" + images.url("/banner.png") + "\", \"url_link\": \"https://alhadi.example/info\","
                    + " \"is_active\": true, \"is_link\": true}";
            BannerActivity banner = TestSupport.launch(BannerActivity.class);
            View more = banner.findViewById(R.id.selengkapnya);
            // The lambda yields null until the link view is visible, and waitFor keeps polling
            // until it gets a value.
            TestSupport.waitFor(() -> more.getVisibility() == View.VISIBLE ? true : null);
            ImageView image = banner.findViewById(R.id.img_banner);
            TestSupport.waitFor(image::getDrawable);

            // The first recorded request is the tunnel; the GET to the splash-screen endpoint
            // travels inside it.
            assertEquals("CONNECT api.alhadi.example:443 HTTP/1.1", api.takeRequest().getRequestLine());
            assertEquals("GET https://api.alhadi.example/mobile/splashscreen/v2 HTTP/1.1", takeGet());
            assertEquals("/banner.png", images.takeRequest().getPath());
            more.performClick();
            Intent view = shadowOf(banner).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://alhadi.example/info", view.getDataString());
            assertFalse(banner.isFinishing());
        } finally {
            images.shutdown();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the next one;
     * null means nothing was started.
     */
    private static String started(BannerActivity banner) {
        Intent next = shadowOf(banner).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void offlineForwardsAtOnce() throws Exception {
        Context app = Alhadi.getContext();
        // With no active network the activity forwards during launch, without waiting for a reply.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        BannerActivity banner = TestSupport.launch(BannerActivity.class);
        assertEquals(MainMenu.class.getName(), started(banner));
        assertTrue(banner.isFinishing());

        // A pilihan_randomayat value of 0 makes AyatHariIni the destination instead of MainMenu.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pilihan_randomayat", "0").commit();
        banner = TestSupport.launch(BannerActivity.class);
        assertEquals(AyatHariIni.class.getName(), started(banner));
        assertTrue(banner.isFinishing());
        // The count includes CONNECT requests, so neither launch opened a connection.
        assertEquals(0, api.getRequestCount());
    }

    @Test
    public void inactiveBannerForwardsAndABrokenReplyWaitsForLanjut() throws Exception {
        reply = "{\"url_gambar\": \"\", \"url_link\": \"\", \"is_active\": false}";
        BannerActivity inactive = TestSupport.launch(BannerActivity.class);
        assertEquals(MainMenu.class.getName(), TestSupport.waitFor(() -> started(inactive)));
        assertTrue(inactive.isFinishing());
        assertNotNull(takeGet());

        reply = "<html>Bad Gateway</html>";
        BannerActivity broken = TestSupport.launch(BannerActivity.class);
        assertNotNull(takeGet());
        // Ten rounds of a 50 ms real sleep, each followed by draining the main looper, give the
        // background fetch about half a second to finish and post its result.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An unparseable reply neither forwards nor shows the link; the screen waits for a tap on
        // lanjut.
        assertNull(started(broken));
        assertFalse(broken.isFinishing());
        assertEquals(View.GONE, broken.findViewById(R.id.selengkapnya).getVisibility());

        broken.findViewById(R.id.lanjut).performClick();
        assertEquals(MainMenu.class.getName(), started(broken));
        assertTrue(broken.isFinishing());
    }
}
