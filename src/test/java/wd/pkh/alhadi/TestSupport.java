package wd.pkh.alhadi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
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
}
