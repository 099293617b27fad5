/*
 * Stand-in for Tingyun's NBSBitmapFactoryInstrumentation (com.networkbench.agent.impl.instrumentation),
 * app monitoring that no registry serves: decodes through BitmapFactory unwatched.
 */
package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(pathName, options);
    }
}
