package wd.pkh.alhadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void copiesTheDatabaseThenOpensIntro() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Intent next = TestSupport.nextStarted(splash);

        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(splash.getDatabasePath("Quran.db").getPath()).length() > 1_000_000);
        assertTrue(splash.isFinishing());
    }
}
