package com.tencent.open.a;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;

public class d {
   public static class d_2 {
      private File a;
      private long b;
      private long c;

      public File a() {
         return this.a;
      }

      public void a(File directory) {
         this.a = directory;
      }

      public long b() {
         return this.b;
      }

      public void a(long totalBytes) {
         this.b = totalBytes;
      }

      public long c() {
         return this.c;
      }

      public void b(long freeBytes) {
         this.c = freeBytes;
      }

      /**
       * Builds a snapshot of a directory's filesystem size from StatFs. Block counts are widened
       * to long before multiplying, so large volumes don't overflow int arithmetic.
       */
      public static d.d_2 b(File directory) {
         d.d_2 spaceInfo = new d.d_2();
         spaceInfo.a(directory);
         StatFs stat = new StatFs(directory.getAbsolutePath());
         long blockSize = (long)stat.getBlockSize();
         long totalBlocks = (long)stat.getBlockCount();
         long availableBlocks = (long)stat.getAvailableBlocks();
         spaceInfo.a(totalBlocks * blockSize);
         spaceInfo.b(availableBlocks * blockSize);
         return spaceInfo;
      }

      @Override
      public String toString() {
         // Prints free bytes before total bytes, e.g. "[/sdcard : 1024 / 4096]".
         return String.format("[%s : %d / %d]", this.a().getAbsolutePath(), this.c(), this.b());
      }
   }

   public static final class c {
      public static boolean a() {
         String state = Environment.getExternalStorageState();
         // Read-only media counts as available, so callers may get a d_2 for storage they cannot
         // write to.
         return "mounted".equals(state) || "mounted_ro".equals(state);
      }

      public static d.d_2 b() {
         // Returns null when external storage is not mounted; callers must check before use.
         if (!a()) {
            return null;
         } else {
            File root = Environment.getExternalStorageDirectory();
            return d.d_2.b(root);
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
                  // A file that won't delete now is scheduled for removal at VM exit, but the
                  // result still reports failure.
                  file.deleteOnExit();
                  return false;
               } else {
                  return true;
               }
            } else if (file.isDirectory()) {
               File[] files = file.listFiles();
               if (files != null && files.length != 0) {
                  File[] children = files;
                  int count = files.length;

                  for(int i = 0; i < count; ++i) {
                     File f = children[i];
                     a(f);
                  }

                  // Children's results are ignored; this delete fails if any child remained.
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
         return new SimpleDateFormat(pattern);
      }
   }

   public static final class a_2 {
      public static final boolean a(int varible, int flag) {
         // True only when every bit of flag is set in varible; a flag of 0 always matches.
         return flag == (varible & flag);
      }
   }
}
