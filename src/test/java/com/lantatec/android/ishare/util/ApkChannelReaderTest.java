/*
 * These tests check that the channel name is read from the APK file itself. They build small zip
 * files with chosen entry names and point ApplicationInfo.sourceDir at them. readChannel wraps the
 * application context so ApkChannelReader is handed a custom ApplicationInfo and opens the temp
 * file. The first test reruns AppBaseApplication.onCreate with sourceDir swapped, checking that
 * GrowingIO's GConfig.sChannel takes the APK's channel over the manifest's.
 */
package com.lantatec.android.ishare.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.growingio.android.sdk.collection.GConfig;
import com.lantatec.android.ishare.application.AppBaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class ApkChannelReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 一个只有这些条目 (内容为空) 的 APK */
    private File apk(String... entries) throws Exception {
        // Entries are written with no bytes; the reader only looks at their names.
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        return file;
    }

    private static String readChannel(File apk) {
        final ApplicationInfo info = new ApplicationInfo();
        info.sourceDir = apk.getPath();
        // The reader gets the APK path from getApplicationInfo().sourceDir, so overriding it is
        // what makes it open the temp file.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
        return ApkChannelReader.readChannel(context);
    }

    @Test
    public void appHandsApkChannelToGrowingIOElseManifestChannel() throws Exception {
        // Robolectric 的 APK 里没有渠道条目：用清单里的 APP_CHANNEL
        assertEquals("official", GConfig.sChannel);

        AppBaseApplication app = (AppBaseApplication) RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        String sourceDir = info.sourceDir;
        // The real ApplicationInfo is changed in place, so the finally block restores sourceDir
        // for any later test.
        info.sourceDir = apk("AndroidManifest.xml", "META-INF/channel_xiaomi").getPath();
        try {
            app.onCreate();
        } finally {
            info.sourceDir = sourceDir;
        }
        assertEquals("xiaomi", GConfig.sChannel);
    }

    @Test
    public void channelIsNameAfterFirstUnderscoreOfFirstChannelEntry() throws Exception {
        // The first entry starting with META-INF/channel_ decides, and everything after that
        // prefix is the name, including further underscores, so later entries are ignored.
        assertEquals("xiao_mi", readChannel(apk("META-INF/MANIFEST.MF", "META-INF/channel_xiao_mi",
                "META-INF/channel_huawei")));
        // An entry outside META-INF does not count, so no channel is found and the result is the
        // empty string.
        assertEquals("", readChannel(apk("channel_huawei", "META-INF/CERT.SF")));
        // An empty name after the prefix still gives "", even though a later entry has a name,
        // because only the first match counts.
        assertEquals("", readChannel(apk("META-INF/channel_", "META-INF/channel_huawei")));
        // A file that does not exist yields "" rather than an exception.
        assertEquals("", readChannel(new File(tmp.getRoot(), "missing.apk")));
    }
}
