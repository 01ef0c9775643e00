/*
 * Reads a channel tag from the installed APK. It scans the app's own package file for the first
 * zip entry whose name starts with "META-INF/channel_" and returns the text after the first
 * underscore. It returns "" when no such entry exists or the APK cannot be read.
 */
package com.lantatec.android.ishare.util;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChannelReader {

    public static String readChannel(Context context) {
        String result = "";

        String apkPath = context.getApplicationInfo().sourceDir;//获取完整的apk路径
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry wins, in the zip's entry order.
                if (entryName.startsWith("META-INF/channel_")){
                    result = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null){
                    zipfile.close();
                    zipfile = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Example: "META-INF/channel_abc" splits into two parts, and the prefix length 16 plus 1
        // gives index 17, which leaves "abc"; later underscores stay, so "channel_a_b" gives
        // "a_b". An empty result, or a bare "META-INF/channel_", splits into one part and returns
        // "".
        String channelTag[] = result.split("_");
        if (null != channelTag && channelTag.length >= 2){
            int startIndex = channelTag[0].length()+1;
            result = result.substring(startIndex);
        }else {
            result = "";
        }
        return result;
    }

}
