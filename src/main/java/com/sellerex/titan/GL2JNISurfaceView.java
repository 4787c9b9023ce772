/*
 * Wraps GLSurfaceView so every instance asks for an OpenGL ES 2.0 context, which has to be set
 * before a renderer is attached.
 */
package com.sellerex.titan;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The GL surface that the native engine renders into. */
public class GL2JNISurfaceView extends GLSurfaceView {
    public GL2JNISurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }
}
