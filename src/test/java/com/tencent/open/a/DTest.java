package com.tencent.open.a;

import android.os.Environment;
import android.os.StatFs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsFolderAndExternalStorageSpace() throws Exception {
        File dir = tmp.newFolder("cache");
        ShadowStatFs.registerStats(dir, 100, 40, 30);
        long block = new StatFs(dir.getAbsolutePath()).getBlockSize();
        d.d_2 space = d.d_2.b(dir);
        assertEquals(100 * block, space.b());
        assertEquals(30 * block, space.c());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(d.c.b());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        File external = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(external, 8, 2, 1);
        assertEquals(external, d.c.b().a());
        assertEquals(block, d.c.b().c());
    }

    @Test
    public void deletesFilesAndFolderTreesWithEmptyFolders() throws Exception {
        File tree = tmp.newFolder("tree");
        new File(tree, "a.txt").createNewFile();
        File sub = new File(tree, "sub");
        sub.mkdir();
        new File(sub, "b.txt").createNewFile();
        new File(tree, "empty").mkdir();
        assertTrue(d.b_2.a(tree));
        assertFalse(tree.exists());

        assertTrue(d.b_2.a(tmp.newFile("c.txt")));
        assertFalse(d.b_2.a(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void flagBitsAndDateFormat() {
        assertTrue(d.a_2.a(0b1011, 0b0011));
        assertFalse(d.a_2.a(0b1001, 0b0011));
        assertTrue(d.a_2.a(0, 0));
        assertEquals("1970", d.e.a("yyyy").format(new Date(12L * 3600 * 1000)));
    }
}
