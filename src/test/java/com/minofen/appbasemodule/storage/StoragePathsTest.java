/*
 * Checks that StoragePaths uses a za-cache directory under the app's external data directory,
 * creating it, when the external storage directory exists. When that directory is absent, it must
 * fall back to the internal getDir("za-cache") directory, with za_data_cache inside it.
 */
package com.minofen.appbasemodule.storage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StoragePathsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cacheIsExternalZaCacheWhenStorageExistsElseInternal() throws Exception {
        // The same instance answers differently after the storage root changes, so the path must
        // be worked out on each call, not once.
        StoragePaths paths = StoragePaths.instance;
        File sdcard = folder.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        File external = new File(sdcard, "Android/data/com.lantatec.android.ishare/za-cache");
        assertEquals(external.getPath(), paths.getCacheDir());
        assertTrue(external.isDirectory());

        // Points external storage at a directory that was never created, which forces the internal
        // fallback.
        ShadowEnvironment.setExternalStorageDirectory(new File(sdcard, "absent").toPath());
        File internal = paths.getContext().getDir("za-cache", 0);
        assertEquals(internal.getPath(), paths.getCacheDir());
        assertEquals(new File(internal, "za_data_cache").getPath(), paths.getDataCacheFile());
    }
}
