package com.lo.sdk;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's default memory chunks need an Android-only native library: under Robolectric it keeps
 * images in Java buffers (chunk type 1).
 */
@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    public int getMemoryChunkType() {
        return 1;
    }
}
