package com.lo.sdk;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric keeps static fields from one test to the next: each test's application loads its
 * handlers anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    @After
    public void reloadHandlersNextTime() {
        LoMainApplication.isInitHandler = false;
    }
}
