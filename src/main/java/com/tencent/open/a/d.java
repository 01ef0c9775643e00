/*
 * Groups small storage and formatting helpers as static nested classes: d_2 measures a directory's
 * file system, c checks whether external storage is mounted and measures it through d_2, b_2
 * deletes files recursively, e builds date formats and a_2 tests bit flags. Apart from d_2's three
 * fields they hold no state.
 */
package com.tencent.open.a;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;

public class d {
   public static class d_2 {
      private File directory;
      private long totalBytes;
      private long freeBytes;

      public File a() {
         return this.directory;
      }

      public void a(File directory) {
         this.directory = directory;
      }

      public long b() {
         return this.totalBytes;
      }

      public void a(long totalBytes) {
         this.totalBytes = totalBytes;
      }

      public long c() {
         return this.freeBytes;
      }

      public void b(long freeBytes) {
         this.freeBytes = freeBytes;
      }

      /**
       * Sizes are block counts times block size, multiplied as longs; for example 1,000 available
       * blocks of 4,096 bytes give 4,096,000 free bytes.
       */
      public static d_2 b(File directory) {
         d_2 spaceInfo = new d_2();
         spaceInfo.a(directory);
         StatFs stat = new StatFs(directory.getAbsolutePath());
         long blockSize = stat.getBlockSize();
         long totalBlocks = stat.getBlockCount();
         long availableBlocks = stat.getAvailableBlocks();
         spaceInfo.a(totalBlocks * blockSize);
         spaceInfo.b(availableBlocks * blockSize);
         return spaceInfo;
      }

      @Override
      public String toString() {
         // Prints the path, then free bytes, then total bytes.
         return String.format("[%s : %d / %d]", this.a().getAbsolutePath(), this.c(), this.b());
      }
   }

   public static final class c {
      public static boolean a() {
         String state = Environment.getExternalStorageState();
         // Read-only media also count as available, since their sizes can still be read.
         return "mounted".equals(state) || "mounted_ro".equals(state);
      }

      public static d_2 b() {
         // Returns null when storage is not mounted, so callers must check the result before using
         // it.
         if (!a()) {
            return null;
         } else {
            File root = Environment.getExternalStorageDirectory();
            return d_2.b(root);
         }
      }
   }

   public static final class b_2 {
      /**
       * Deletes a file or a directory tree depth-first. Null and missing files return false.
       */
      public static boolean a(File file) {
         if (file != null) {
            if (file.isFile()) {
               if (!file.delete()) {
                  // A file that cannot be deleted now is scheduled for deletion when the VM exits,
                  // yet the call still reports false.
                  file.deleteOnExit();
                  return false;
               } else {
                  return true;
               }
            } else if (file.isDirectory()) {
               File[] files = file.listFiles();
               if (files != null && files.length != 0) {
                  for (File child : files) {
                     // Child results are ignored; if any child remains, the directory's own delete
                     // fails and false is returned.
                     a(child);
                  }

                  return file.delete();
               } else {
                  return file.delete();
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   public static final class e {
      @SuppressLint({"SimpleDateFormat"})
      public static SimpleDateFormat a(String pattern) {
         // A new formatter is built on each call, so callers never share one instance.
         return new SimpleDateFormat(pattern);
      }
   }

   public static final class a_2 {
      /**
       * For example, variable 6 and flag 4 give 6 & 4 = 4, which equals the flag, so true; flag 12
       * gives 4, not 12, so false.
       */
      public static final boolean a(int variable, int flag) {
         // True only when every bit of flag is set in variable; a flag of 0 always matches.
         return flag == (variable & flag);
      }
   }
}
