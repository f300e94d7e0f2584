package com.lo.sdk;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no native library folder for SoLoader to scan (nativeLibraryDir is null there),
 * and Fresco needs none of its native libraries with ShadowImagePipelineConfig: init does nothing.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }
}
