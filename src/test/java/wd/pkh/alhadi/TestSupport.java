package wd.pkh.alhadi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import wd.pkh.alhadi.databases.DBAdapter;

/** Shared steps of the tests: a fresh database for each test, and waiting on the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Drops the adapter a former test left in DBAdapter's static field, then copies the packed
     * database into this test's app as Splash does.
     */
    static DBAdapter freshDatabase() throws Exception {
        Field field = DBAdapter.class.getDeclaredField("mDBConnection");
        field.setAccessible(true);
        field.set(null, null);
        DBAdapter db = DBAdapter.getInstance(Alhadi.getContext());
        db.createDataBase();
        return db;
    }

    /** Runs the main looper (and waits for worker threads) until the value is there. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Sends the requests for host through the HTTP proxy (or CONNECT tunnel) on the local port and
     * returns the former selector, which the test puts back.
     */
    static ProxySelector proxyFor(String host, int port) {
        ProxySelector former = ProxySelector.getDefault();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(host.equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return former;
    }
}
