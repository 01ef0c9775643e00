/*
 * Records uncaught exceptions in a JSON array kept in an app-private file and uploads that array
 * as a report. After init installs this object as the default uncaught-exception handler,
 * uncaughtException loads the stored records and merges the new throwable into them through
 * buildCrashRecords. It then rewrites the file and starts a ReportUploadThread, waiting up to two
 * seconds for it before handing the crash to the earlier handler. Every upload, whether from that
 * thread or from dispatchAction, must first get true from tryLockFile, which takes an in-process
 * ReentrantLock and a file lock, and must release both with unlockFile. Every key, file name and
 * log message is an entry of the strings table that the static initializer fills before the
 * instance is created.
 */
package cn.jiguang.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.base.config.SdkSettings;
import cn.jiguang.base.config.SdkState;
import cn.jiguang.base.report.ReportSender;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceUtils;
import cn.jiguang.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance, created at the end of the static initializer and returned by getInstance; the
 * constructor reads from SdkSettings whether crash logging is enabled.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Holds 29 entries that the class reads by position: JSON keys, file names and log text. It is
     * filled once in the static block.
     */
    private static final String[] strings;
    private static CrashHandler instance;

    /**
     * Context stored by init, enable and disable, and read by uncaughtException and by
     * ReportUploadThread for file access and package info.
     */
    Context context;
    /**
     * Guards against two uploads in this process at once, while fileLock guards across processes.
     * The in-memory lock is taken first because FileChannel locks are held per JVM, so a second
     * tryLock on the same file in one process throws OverlappingFileLockException instead of
     * returning null. It is held from a successful tryLockFile until unlockFile.
     */
    private Lock lock = new ReentrantLock();
    private FileLock fileLock;
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Read from SdkSettings at construction; enable and disable write changes back through
     * SdkSettings.
     */
    public boolean enabled = true;

    private CrashHandler() {
        this.enabled = SdkSettings.isCrashLogEnabled();
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Joins the thread name and the throwable's toString, splits that text, and scans the pieces
     * from the last one backward. It returns the first piece that ends with strings[0] or
     * strings[1]; with at most one piece or no match, the whole joined text is returned. The
     * result is stored in a new record under strings[3].
     */
    private static String extractErrorLine(Throwable ex, String threadName) {
        String errText = threadName + ex.toString();
        try {
            String[] lines = errText.split("");
            if (lines.length > 1) {
                for (int i = lines.length - 1; i >= 0; i--) {
                    if (lines[i].endsWith(strings[0]) || lines[i].endsWith(strings[1])) {
                        return lines[i];
                    }
                }
            }
        } catch (NullPointerException e) {
            // endsWith throws NullPointerException for a null table entry, and the joined text is
            // then returned unchanged.
            return errText;
        } catch (PatternSyntaxException e) {
        }
        return errText;
    }

    /**
     * Merges one throwable into the records array, matching on the full printed stack trace stored
     * under strings[2]. If a record with the same trace exists, its count under strings[8] goes up
     * by one, its time under strings[4] is refreshed, and it moves to the end. Otherwise a new
     * record with count 1 is appended. Example: [A, B, C] plus a repeat of A's trace becomes [B,
     * C, A], with A's count going from 1 to 2. A null array starts empty, and on a JSON or package
     * error the array is returned as it stands at that point.
     */
    private JSONArray buildCrashRecords(Context context, JSONArray records, Throwable ex, String tname) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String exception = writer.toString();
        if (records == null) {
            records = new JSONArray();
        }
        try {
            JSONObject matched = null;
            // Both new and refreshed times are the device clock plus the offset kept by SdkState.
            long servicetimeOffset = SdkState.getServerTimeOffset();
            int i = 0;
            while (i < records.length()) {
                JSONObject item = records.optJSONObject(i);
                // getString throws JSONException when an item lacks the key, and that ends the
                // whole merge through the catch below.
                if (item == null || !exception.equals(item.getString(strings[2]))) {
                    i++;
                } else {
                    int times = item.getInt(strings[8]);
                    times++;
                    item.put(strings[8], times);
                    item.put(strings[4], System.currentTimeMillis() + servicetimeOffset);
                    matched = item;
                    // removeRecord returns a new array without index i, so records now refers to
                    // that copy. The loop stops at the first match, so only one matching record is
                    // updated.
                    records = removeRecord(records, i);
                    break;
                }
            }
            if (matched == null) {
                JSONObject record = new JSONObject();
                record.put(strings[4], System.currentTimeMillis() + servicetimeOffset);
                record.put(strings[2], exception);
                record.put(strings[3], extractErrorLine(ex, tname));
                record.put(strings[8], 1);
                if (this.context != null || context != null) {
                    record.put(strings[7], DeviceUtils.getNetworkType(context));
                }
                if (this.context != null) {
                    // The version name falls back to strings[9] when the package has none, and the
                    // version code is turned into a string. NameNotFoundException returns records
                    // without the new record.
                    PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        String versionName = packageInfo.versionName == null ? strings[9] : packageInfo.versionName;
                        String versionCode = "" + packageInfo.versionCode;
                        record.put(strings[5], versionName);
                        record.put(strings[6], versionCode);
                    }
                }
                records.put(record);
                return records;
            }
            // the matched record moves to the end of the list
            records.put(matched);
            return records;
        } catch (JSONException e) {
            return records;
        } catch (PackageManager.NameNotFoundException e) {
            return records;
        }
    }

    /**
     * Copies every element except the one at index into a fresh array. An index outside
     * 0..length-1 yields a full copy, null input gives null, and elements that fail to read are
     * dropped.
     */
    private static JSONArray removeRecord(JSONArray records, int index) {
        if (records == null) {
            return null;
        }
        JSONArray newRecords = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            if (i != index) {
                try {
                    newRecords.put(records.get(i));
                } catch (JSONException e) {
                }
            }
        }
        return newRecords;
    }

    /**
     * Uploads the stored records on demand. It returns early on an empty appKey. Only when appKey
     * equals strings[16], context is non-null and SdkSettings allows reporting does it take both
     * locks, build a report, send it and delete the file. The file is deleted as soon as
     * sendReport returns, whereas ReportUploadThread deletes it only from its callback on code 0.
     * When the locks are busy it only logs.
     */
    public static void dispatchAction(Context context, String appKey, String action) {
        Logger.debug(strings[12], strings[18] + appKey + strings[17] + action);
        if (StringUtils.isEmpty(appKey)) {
            Logger.debug(strings[12], strings[20]);
            return;
        }
        CrashHandler instance = getInstance();
        if (!appKey.equals(strings[16])) {
            Logger.warn(strings[12], strings[15]);
        } else if (context == null) {
            Logger.warn(strings[12], strings[21]);
        } else if (SdkSettings.isReportAllowed()) {
            if (instance.tryLockFile(context)) {
                JSONObject report = buildReport(context);
                if (report != null) {
                    ReportSender.sendReport(context, report);
                    deleteRecords(context);
                }
                // Runs whether or not buildReport returned null, because tryLockFile succeeded on
                // this path.
                instance.unlockFile();
                return;
            }
            Logger.debug(strings[12], strings[19]);
        }
    }

    /**
     * Writes the array's JSON text to the file named strings[22] in MODE_PRIVATE, replacing what
     * was there. An empty text or a null context writes nothing, and write errors are dropped.
     * getBytes uses the platform charset, which on Android is UTF-8, as does the decode in
     * loadRecords.
     */
    private static void saveRecords(Context context, JSONArray records) {
        String data = records.toString();
        if (data != null && data.length() > 0 && context != null) {
            try {
                FileOutputStream fos = context.openFileOutput(strings[22], Context.MODE_PRIVATE);
                fos.write(data.getBytes());
                fos.flush();
                fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Releases the file lock and closes its channel, then always releases the ReentrantLock. It
     * must be called only by the thread that got true from tryLockFile, because
     * ReentrantLock.unlock throws IllegalMonitorStateException on a thread that does not hold it.
     */
    final void unlockFile() {
        if (this.fileLock != null) {
            try {
                this.fileLock.release();
                this.fileLock.channel().close();
            } catch (IOException e) {
            }
        }
        this.lock.unlock();
    }

    /**
     * Removes the records file under getFilesDir, ignoring whether delete succeeded. It is called
     * after the records are read in uncaughtException, after a send in dispatchAction, and on
     * result code 0 in ReportUploadThread.
     */
    public static void deleteRecords(Context context) {
        if (context == null) {
            Logger.warn(strings[12], strings[23]);
            return;
        }
        File f = new File(context.getFilesDir(), strings[22]);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Wraps the stored records with the uid, strings[16] under strings[26], the network type and,
     * when non-empty, the fields from ExtraInfo.collect. It returns null only when loadRecords
     * gives null. An exception while filling the object is swallowed, and the partly filled object
     * is still returned.
     */
    public static JSONObject buildReport(Context context) {
        JSONArray records = loadRecords(context);
        if (records == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(strings[27], records);
            object.put(strings[24], SdkState.getUid());
            object.put(strings[26], strings[16]);
            object.put(strings[25], DeviceUtils.getNetworkType(context));
            JSONObject extras = new JSONObject(ExtraInfo.collect(context));
            if (extras.length() > 0) {
                object.put(strings[28], extras);
            }
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Reads the whole records file into memory in 1024-byte chunks and parses it as a JSON array.
     * It returns null when the file is missing or empty, or when reading or parsing fails; in the
     * failure cases the error is printed.
     */
    private static JSONArray loadRecords(Context context) {
        if (!new File(context.getFilesDir(), strings[22]).exists()) {
            return null;
        }
        FileInputStream fis = null;
        JSONArray array = null;
        try {
            fis = context.openFileInput(strings[22]);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (true) {
                int n = fis.read(buffer);
                if (n == -1) {
                    break;
                }
                bytes.write(buffer, 0, n);
            }
            // Decoded once, so a character split between two reads stays whole.
            String text = bytes.toString();
            if (text.length() > 0) {
                array = new JSONArray(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Non-blocking. It returns true only when both the ReentrantLock and an exclusive FileLock on
     * the file named strings[14] were taken. The stream is then left open so that its channel
     * keeps the lock until unlockFile. It returns false at once if another thread in this process
     * holds the lock, or if another process holds the file lock, in which case tryLock returns
     * null.
     */
    final boolean tryLockFile(Context context) {
        if (context == null) {
            Logger.warn(strings[12], strings[13]);
            return false;
        }
        boolean locked = false;
        if (this.lock.tryLock()) {
            FileOutputStream fos = null;
            try {
                // This file is separate from the records file and only serves as the lock target,
                // so truncating it on open loses no records.
                fos = context.openFileOutput(strings[14], Context.MODE_PRIVATE);
                this.fileLock = fos.getChannel().tryLock();
                if (this.fileLock != null) {
                    locked = true;
                }
            } catch (IOException e) {
            } finally {
                // Without the file lock the file is closed and the in-memory lock let go again.
                if (!locked) {
                    this.lock.unlock();
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return locked;
    }

    /**
     * Installs this object as the process-wide default handler. defaultHandler keeps the earlier
     * handler and is set only while still null, so repeating init does not overwrite it.
     */
    public final void init(Context context) {
        this.context = context;
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Also refreshes context. SdkSettings is written only when the flag actually changes, and the
     * same holds for disable.
     */
    public final void enable(Context context) {
        this.context = context;
        if (!this.enabled) {
            this.enabled = true;
            SdkSettings.setCrashLogEnabled(this.enabled);
        }
    }

    public final void disable(Context context) {
        this.context = context;
        if (this.enabled) {
            this.enabled = false;
            SdkSettings.setCrashLogEnabled(this.enabled);
        }
    }

    /**
     * When enabled, merges the crash into the stored records and replaces the file with the
     * result. It then waits up to 2000 ms for the upload thread; join returns after that time
     * whether or not the upload has finished. Next the crash goes to the earlier handler unless
     * that handler is this object. In every case the method ends by throwing a RuntimeException
     * that wraps ex.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        if (this.enabled) {
            Logger.debug(strings[12], strings[10]);
            JSONArray records = buildCrashRecords(this.context, loadRecords(this.context), ex, "");
            // The old file is removed only after loadRecords has read it above, and the merged
            // array is then written in its place.
            deleteRecords(this.context);
            saveRecords(this.context, records);
            Thread t = new ReportUploadThread(this);
            t.start();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
            }
        } else {
            Logger.debug(strings[12], strings[11]);
        }
        if (this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
        throw new RuntimeException(ex);
    }

    static {
        // decodes the XOR-obfuscated string table
        String[] obfuscatedStrings = new String[29];
        String obfuscatedString = "";
        int offset = -1;
        int counter = 0;
        // Each pass XORs the current text, character by character, with a key that cycles through
        // five values by position, interns the result, and stores it at index counter. offset then
        // picks the next slot: the default case fills slot 0, cases 0 to 26 fill slots 1 to 27 in
        // turn, and case 27 fills slot 28. Case 27 then publishes the table and only after that
        // creates instance, so the constructor and every method see a complete table.
        decode:
        while (true) {
            char[] charArray = obfuscatedString.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                char base;
                switch (i % 5) {
                    case 0:
                        base = 35;
                        break;
                    case 1:
                        base = 43;
                        break;
                    case 2:
                        base = 61;
                        break;
                    case 3:
                        base = 96;
                        break;
                    default:
                        base = 39;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ base);
            }
            String defaultString = new String(charArray).intern();
            switch (offset) {
                case 0:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 1;
                    counter = 2;
                    break;
                case 1:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 2;
                    counter = 3;
                    break;
                case 2:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 3;
                    counter = 4;
                    break;
                case 3:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 4;
                    counter = 5;
                    break;
                case 4:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 5;
                    counter = 6;
                    break;
                case 5:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 6;
                    counter = 7;
                    break;
                case 6:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 7;
                    counter = 8;
                    break;
                case 7:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 8;
                    counter = 9;
                    break;
                case 8:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 9;
                    counter = 10;
                    break;
                case 9:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 10;
                    counter = 11;
                    break;
                case 10:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 11;
                    counter = 12;
                    break;
                case 11:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 12;
                    counter = 13;
                    break;
                case 12:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 13;
                    counter = 14;
                    break;
                case 13:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 14;
                    counter = 15;
                    break;
                case 14:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 15;
                    counter = 16;
                    break;
                case 15:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 16;
                    counter = 17;
                    break;
                case 16:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 17;
                    counter = 18;
                    break;
                case 17:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 18;
                    counter = 19;
                    break;
                case 18:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 19;
                    counter = 20;
                    break;
                case 19:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 20;
                    counter = 21;
                    break;
                case 20:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 21;
                    counter = 22;
                    break;
                case 21:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 22;
                    counter = 23;
                    break;
                case 22:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 23;
                    counter = 24;
                    break;
                case 23:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 24;
                    counter = 25;
                    break;
                case 24:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 25;
                    counter = 26;
                    break;
                case 25:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 26;
                    counter = 27;
                    break;
                case 26:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 27;
                    counter = 28;
                    break;
                case 27:
                    obfuscatedStrings[counter] = defaultString;
                    strings = obfuscatedStrings;
                    instance = new CrashHandler();
                    break decode;
                default:
                    obfuscatedStrings[counter] = defaultString;
                    obfuscatedString = "";
                    offset = 0;
                    counter = 1;
                    break;
            }
        }
    }
}
