package com.ralvibex.digitalis;

import static org.junit.Assert.assertNotNull;

import com.ralvibex.digitalis.ui.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpens() {
        assertNotNull(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }
}
