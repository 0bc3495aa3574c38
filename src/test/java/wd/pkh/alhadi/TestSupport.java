package wd.pkh.alhadi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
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
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity as the launcher does: from its entry in the MAIN / LAUNCHER query. */
    static <T extends Activity> T launch(Class<T> type) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("wd.pkh.alhadi");
        for (ResolveInfo entry : Alhadi.getContext().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(type.getName())) {
                return Robolectric.buildActivity(type, main.setClassName(main.getPackage(), entry.activityInfo.name)).setup().get();
            }
        }
        throw new AssertionError(type.getName() + " is no launcher entry");
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Whether a TextView in the tree shows that text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row view the list's adapter builds for that position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses Back and returns the one fragment then in the content frame. */
    static androidx.fragment.app.Fragment back(MainMenu menu) {
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        List<androidx.fragment.app.Fragment> shown = menu.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.content_frame).collect(java.util.stream.Collectors.toList());
        if (shown.size() != 1) {
            throw new AssertionError(shown.toString());
        }
        return shown.get(0);
    }

    /** Long-presses an ayah and picks an item of the menu that opens. */
    static void pick(ListView list, int position, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        ListView menu = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(row(menu, item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dashboard's index tile. */
    static IndexFragment openIndex(MainMenu menu) throws InterruptedException {
        menu.findViewById(R.id.indeks).performClick();
        return waitFor(() -> (IndexFragment) menu.getSupportFragmentManager().findFragmentByTag("INDEX"));
    }

    /** Taps a surah's name in the index and waits until its ayat are listed. */
    static SuratFragment openSurah(IndexFragment index, int position) throws InterruptedException {
        row(index.getView().findViewById(R.id.list_index), position).findViewById(R.id.layoutsurat).performClick();
        return loaded(index.getActivity());
    }

    /** Waits until the shown SuratFragment has put its ayat into the list. */
    static SuratFragment loaded(Activity activity) throws InterruptedException {
        return waitFor(() -> {
            androidx.fragment.app.Fragment shown = ((MainMenu) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return shown instanceof SuratFragment && shown.isResumed()
                    && ((ListView) ((SuratFragment) shown).getView().findViewById(R.id.list_quran)).getAdapter() != null
                    ? (SuratFragment) shown : null;
        });
    }

    /**
     * Sends the requests for the hosts through the HTTP proxy (or CONNECT tunnel) on the local port
     * and returns the former selector, which the test puts back.
     */
    static ProxySelector proxyFor(int port, String... hosts) {
        ProxySelector former = ProxySelector.getDefault();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(Arrays.asList(hosts).contains(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return former;
    }
}
