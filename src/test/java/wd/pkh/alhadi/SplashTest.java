/*
 * Checks the two routes out of Splash. On a plain launch with no database, Splash copies Quran.db
 * and then opens Intro. With the "action" extra set to "pesan", it opens PopUpPesan and hands on
 * the message. Either way Splash finishes itself.
 */
package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        // A new adapter for this test's app, and no database yet, so Splash makes the copy.
        TestSupport.freshDatabase();
        Alhadi.getContext().deleteDatabase("Quran.db");
    }

    @Test
    public void copiesTheDatabaseThenOpensIntro() throws Exception {
        // Started through its MAIN/LAUNCHER entry, as a user would start the app.
        Splash splash = TestSupport.launch(Splash.class);

        // nextStarted polls the looper, because the next screen appears only once the copy is
        // done.
        Intent next = TestSupport.nextStarted(splash);

        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        // A file of more than 1,000,000 bytes shows the packed database was really copied, not
        // just created empty.
        assertTrue(new File(splash.getDatabasePath("Quran.db").getPath()).length() > 1_000_000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void actionExtraOpensPopUpPesanWithTheMessage() throws Exception {
        // "NotificationMessage" is the extra PopUpPesan reads, so it is passed straight on.
        Intent launch = new Intent().putExtra("action", "pesan").putExtra("NotificationMessage", "Kajian malam ini");
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();

        Intent next = TestSupport.nextStarted(splash);

        assertEquals(PopUpPesan.class.getName(), next.getComponent().getClassName());
        assertEquals("Kajian malam ini", next.getStringExtra("NotificationMessage"));
        assertTrue(splash.isFinishing());
    }
}
