package com.lo.sdk;

import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps static fields from one test to the next: each test's application loads its
 * handlers anew, and FileProvider forgets the storage folders of the last test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    @After
    public void reloadHandlersNextTime() throws Exception {
        LoMainApplication.isInitHandler = false;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
