// Stand-in for Facebook's SoLoader (com.facebook.soloader), which Fresco 1.13 calls: the real one
// unpacks native libraries from the APK and cannot run on the JVM. Called by Fresco.initialize
// (init) and ImagePipelineNativeLoader.load (loadLibrary).
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {

    /** 没有要解包的 so，无事可做。 */
    public static void init(Context context, int flags) throws IOException {
    }

    /** 交给 System.loadLibrary；找不到时抛 UnsatisfiedLinkError。 */
    public static boolean loadLibrary(String shortName) {
        // Unlike SoLoader, which also searches libraries unpacked from the APK, this looks only in
        // the JVM's own library path.
        System.loadLibrary(shortName);
        return true;
    }
}
