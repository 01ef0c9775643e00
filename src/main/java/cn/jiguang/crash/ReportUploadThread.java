/*
 * Runs one crash upload on its own thread, started by CrashHandler.uncaughtException. It takes the
 * handler's two locks through tryLockFile, builds the report from the stored records, and passes
 * it to ReportSender.sendReports with itself as callback. It then releases the locks with
 * unlockFile. The stored file is deleted only when onResult gets code 0.
 */
package cn.jiguang.crash;

import cn.jiguang.base.report.ReportCallback;
import cn.jiguang.base.report.ReportSender;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportUploadThread extends Thread implements ReportCallback {
    private static final String[] strings;
    final CrashHandler crashHandler;

    static {
        // decodes the XOR-obfuscated string table
        String[] obfuscatedStrings = new String[4];
        String obfuscatedString = "";
        int offset = -1;
        int counter = 0;
        // Same scheme as CrashHandler's table with its own five-value key: the default case fills
        // slot 0, cases 0 and 1 fill slots 1 and 2, and case 2 fills slot 3 and publishes the
        // table.
        decode:
        while (true) {
            char[] charArray = obfuscatedString.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                char base;
                switch (i % 5) {
                    case 0:
                        base = 71;
                        break;
                    case 1:
                        base = 74;
                        break;
                    case 2:
                        base = 67;
                        break;
                    case 3:
                        base = 64;
                        break;
                    default:
                        base = 122;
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
                    strings = obfuscatedStrings;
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

    ReportUploadThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    /**
     * Called through the ReportCallback interface with the upload result. Any code other than 0
     * leaves the records file in place, so the records remain for a later upload.
     */
    @Override
    public final void onResult(int code) {
        Logger.warn(strings[2], strings[3] + code);
        if (code == 0) {
            CrashHandler.deleteRecords(this.crashHandler.context);
        }
    }

    @Override
    public final void run() {
        // Without a context, neither the lock file nor the records file can be opened, so the
        // thread only logs and ends.
        if (this.crashHandler.context == null) {
            Logger.warn(strings[2], strings[1]);
            return;
        }
        if (this.crashHandler.tryLockFile(this.crashHandler.context)) {
            JSONObject report = CrashHandler.buildReport(this.crashHandler.context);
            if (report != null) {
                ReportSender.sendReports(this.crashHandler.context, new JSONArray().put(report), this);
            }
            // Runs as soon as sendReports returns, whether or not a report was built, so the locks
            // never outlive this method.
            this.crashHandler.unlockFile();
            return;
        }
        Logger.debug(strings[2], strings[0]);
    }
}
