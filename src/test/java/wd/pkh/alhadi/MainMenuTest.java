/*
 * Exercises MainMenu's navigation on a fresh database: the dashboard it opens with, drawer items
 * that start activities or swap fragments, the fragment back stack, the screen-on preference,
 * recreation, the EXIT and RELAUNCH extras, and the replacement of an older database file.
 * Fragments swap in R.id.content_frame, so each check idles the main looper and reads the fragment
 * that sits there.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wd.pkh.alhadi.databases.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    /**
     * Idles first because fragment transactions commit on the main looper; some callers use it
     * only to flush pending work.
     */
    private static Fragment shown(MainMenu menu) {
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean keepsScreenOn(MainMenu menu) {
        // Tests only the FLAG_KEEP_SCREEN_ON bit among the window flags.
        return (menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void drawerBackStackAndScreenSetting() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        assertTrue(shown(menu) instanceof DashboardFragment);
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        assertEquals(R.drawable.burger_icon, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        // The first MainMenu also starts Hint; taking that intent first leaves the drawer's
        // intents next in line.
        assertEquals(Hint.class.getName(), TestSupport.nextStarted(menu).getComponent().getClassName());
        assertTrue(keepsScreenOn(menu));

        Menu drawer = ((NavigationView) menu.findViewById(R.id.shitstuff)).getMenu();
        // Pengaturan and komentar start activities and leave the fragment stack alone; only
        // tentangkami swaps the content.
        drawer.performIdentifierAction(R.id.pengaturan, 0);
        assertEquals(Pengaturan.class.getName(), TestSupport.nextStarted(menu).getComponent().getClassName());
        drawer.performIdentifierAction(R.id.komentar, 0);
        Intent rate = TestSupport.nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=wd.pkh.alhadi", rate.getDataString());
        drawer.performIdentifierAction(R.id.tentangkami, 0);
        assertTrue(shown(menu) instanceof TentangKamiFragment);

        // The dashboard has its own back-stack entry beneath TentangKami, so one back returns to
        // it, leaves one entry and keeps the activity open.
        assertEquals(2, menu.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(TestSupport.back(menu) instanceof DashboardFragment);
        assertEquals(1, menu.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(menu.isFinishing());

        // A pilihan_autosleep value of 1 is read when the next MainMenu is created and turns
        // screen-on off.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("pilihan_autosleep", "1").commit();
        MainMenu again = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertFalse(keepsScreenOn(again));
        ((NavigationView) again.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.keluar, 0);
        assertTrue(again.isFinishing());
    }

    @Test
    public void backOnTheFirstDashboardClosesTheMenu() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // With only the dashboard's entry left, back finishes the activity instead of popping to
        // an empty frame.
        menu.onBackPressed();
        shown(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void recreationKeepsTheRestoredScreen() throws Exception {
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        shown(controller.get()).getView().findViewById(R.id.pengantar).performClick();
        // recreate() tears the activity down and restores it from saved state; both the shown
        // fragment and the dashboard entry beneath it survive.
        MainMenu again = controller.recreate().get();
        assertTrue(shown(again) instanceof PengantarFragment);
        assertTrue(TestSupport.back(again) instanceof DashboardFragment);
    }

    @Test
    public void aDatabaseFileOfTheFormerVersionIsReplacedByTheBundledOne() throws Exception {
        // Marking the existing file one version older makes the next open treat it as the former
        // version.
        SQLiteDatabase former = SQLiteDatabase.openDatabase(Alhadi.getContext().getDatabasePath("Quran.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        former.setVersion(DBAdapter.DATABASE_VERSION - 1);
        former.close();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        shown(menu).getView().findViewById(R.id.kajianayat).performClick();
        View kajian = shown(menu).getView();
        ((Spinner) kajian.findViewById(R.id.surat)).setSelection(1);
        shown(menu);
        ((Spinner) kajian.findViewById(R.id.ayat)).setSelection(254);
        kajian.findViewById(R.id.searchbtn).performClick();
        // The expected theme comes from the bundled database, so it appears only if the older file
        // was replaced.
        assertEquals("Tauhid", ((TextView) kajian.findViewById(R.id.titlekajian)).getText().toString());
    }

    @Test
    public void dashboardTilesOpenTheirFragments() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Tiles and fragment classes are parallel arrays: tile i must open opened[i].
        int[] tiles = {R.id.indeks, R.id.tematik, R.id.kajianayat, R.id.pencarian, R.id.mushaf, R.id.pengantar, R.id.tentangkami};
        Class<?>[] opened = {IndexFragment.class, TematikFragment.class, KajianAyatFragment.class, Pencarian.class,
                MushafFragment.class, PengantarFragment.class, TentangKamiFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            shown(menu).getView().findViewById(tiles[i]).performClick();
            assertEquals(opened[i], shown(menu).getClass());
            assertTrue(TestSupport.back(menu) instanceof DashboardFragment);
            // The mushaf screen hides the action bar, so each return to the dashboard must show it
            // again.
            assertTrue(menu.getSupportActionBar().isShowing());
        }
    }

    @Test
    public void exitAndRelaunchExtras() throws Exception {
        MainMenu exit = Robolectric.buildActivity(MainMenu.class, new Intent().putExtra("EXIT", true)).setup().get();
        assertTrue(exit.isFinishing());

        MainMenu relaunch = Robolectric.buildActivity(MainMenu.class, new Intent().putExtra("RELAUNCH", true)).setup().get();
        assertTrue(relaunch.isFinishing());
        Intent launch = shadowOf(relaunch).getNextStartedActivity();
        // The package's launch entry: Splash on a device (the first in the manifest), BannerActivity
        // here, as Robolectric orders the two launcher entries by name.
        assertEquals(relaunch.getPackageManager().getLaunchIntentForPackage(relaunch.getPackageName()).getComponent(), launch.getComponent());
        // Masks the intent's flags down to the two that clear the task, so other flags do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                launch.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
