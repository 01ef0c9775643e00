/*
 * Records uncaught exceptions as timestamped stack-trace files and, on a later call, shows the
 * newest one to the user. init creates a "crash" subfolder under an existing directory and
 * installs this object as the process-wide default uncaught-exception handler, keeping the
 * previous one. uncaughtException writes the trace to a ".un" file and then hands the exception to
 * that previous handler. reportPendingCrashes, called later with an Activity, renames every ".un"
 * file to ".log", picks the most recently modified one, prepends device info, and either passes
 * the text to a LogListener or shows a dialog whose send button starts an email intent. crashDir
 * stays null unless init found the directory, and then nothing is reported.
 */
package com.app.diagnostics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    Context context;

    /**
     * Handler that was installed before init; it receives each exception after the trace has been
     * saved, so the earlier crash behaviour is kept.
     */
    Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Crash folder path, always ending in a separator so file names are appended directly; null
     * until init finds an existing base directory.
     */
    String crashDir;
    /**
     * When non-null, reports go to this listener instead of a dialog.
     */
    SuperDog.LogListener listener;

    protected CrashHandler() {

    }

    /**
     * The ".log" file chosen by the latest reportPendingCrashes call; it is reset to null at the
     * start of each call.
     */
    File latestCrash = null ;

    //调用activity是为了弹出闪退提示框
    public void reportPendingCrashes(final Activity activity) {
        // A skipped init (crashDir null) or a folder that can't be listed means nothing to report.
        if (this.crashDir == null) {
            return;
        }
        File dir = new File(this.crashDir);
        File[] files = dir.listFiles();
        latestCrash = null;
        long lastModified = 0;
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Names are split on dots, so only names with exactly one dot qualify: a name like
            // "<timestamp>.un" gives two parts, while "a.b.un" gives three and is skipped.
            String[] fileName = file.getName().split("\\.");
            if (fileName.length != 2) continue;
            String baseName = fileName[0];
            String suffix = fileName[1];
            if (!suffix.equals("un")) {
                continue;
            }
            // suffix is "un"
            long currentFileLastModified = file.lastModified();
            File renameFile = new File(crashDir + baseName + ".log");
            // Because the test is ">=", a later file in listing order wins a tie in modification
            // time. latestCrash holds the renamed path, not the ".un" file.
            if(currentFileLastModified >= lastModified) {
                latestCrash = renameFile;
                lastModified = currentFileLastModified;
            }
            // Every ".un" file is renamed, not only the newest, so older crashes are marked as
            // seen without being shown. The rename result is ignored; if it fails, latestCrash
            // still names the ".log" path, and readFile returns an empty string.
            file.renameTo(renameFile);
        }

        if (latestCrash == null) {
            return;
        }

        // The part before the dot is the timestamp from saveCrash, and the dialog shows it as the
        // crash time.
        String[] fileName = latestCrash.getName().split("\\.");
        String fileNameWithoutSuffix = fileName[0];
        final String additional = SuperDog.getDeviceInfo(context);
        final String content = readFile(latestCrash);
        final String report = additional + content;
        // A listener takes precedence, so the dialog appears only when none is set.
        if (listener != null) {
            listener.onLog(report);
        } else {
            showCrashDialog(fileNameWithoutSuffix, activity, report);
        }

    }

    /**
     * Builds the crash dialog: the positive button emails the report, and the negative button only
     * closes the dialog.
     */
    private void showCrashDialog(String fileNameWithoutSuffix, final Activity myActivity, final String report) {
        // 对话框发送的是它显示的那个文件，之后再检查时 latestCrash 会变
        final File crashFile = latestCrash;
        String message = "检测到应用在 " + fileNameWithoutSuffix + " ";
                message += "由于异常而退出，建议将异常日志发送给相关人员分析，感谢您的配合\n\n";
                message += "异常原因如下：\n" + report;

        AlertDialog dialog = new AlertDialog.Builder(myActivity)
                .setTitle("异常提醒")
                .setMessage(message)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Exceptions from sendReport, such as no app being able to handle the send
                        // intent, are printed so that the click cannot crash the app.
                        try {
                            sendReport(myActivity, crashFile, report);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null).create();

        // Touching outside the dialog does not close it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        if (!(dialog instanceof AlertDialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }


    /**
     * Reads the whole file in one read, using a buffer sized by available(), and decodes it with
     * the platform default charset. It returns "" if the file cannot be opened or read, so the
     * report still carries the device info.
     */
    private String readFile(File file) {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            fin.close();
            res = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Sends the report text as the email body and uses the crash file's name as the subject. Only
     * the file name is used; the file itself is not attached.
     */
    public void sendReport(Activity activity, File file, String report) {
        //创建一个发送的动作
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] emailReceivers = new String[]{
                "alice@mail.example",
                "bob@mail.example",
                "carol@mail.example"
        };
        intent.putExtra(Intent.EXTRA_EMAIL, emailReceivers);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //设置邮件默认内容
        intent.putExtra(Intent.EXTRA_TEXT, report);
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());

        //设置要默认发送的邮件类型
        intent.setType("text/*");

        //调用系统的邮件系统
        activity.startActivity(intent);

    }


    public void init(Context context, String dir) {
        // The application context is stored so that no Activity is held.
        this.context = context.getApplicationContext();
        File file = new File(dir);
        // If the base directory is missing, no field is set and no handler is installed, which
        // leaves crash capture and reporting off.
        if (file.exists()) {
            this.crashDir = file.getPath() + File.separator + "crash" + File.separator;

            File dirFile = new File(this.crashDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // The current handler is read before this object replaces it, so that
            // uncaughtException can chain to it.
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }


    /**
     * Shared with LogManager for file names. Its resolution is one second, so two crashes within
     * the same second get the same name and the second write overwrites the first.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss");


    private void saveCrash(Throwable ex) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        // The ".un" suffix marks a crash that has not been reported; reportPendingCrashes looks
        // for it.
        String name = DATE_FORMAT.format(new Date()) + ".un";
        // crashDir is set whenever this runs, because init installs the handler only after setting
        // crashDir.
        String path = this.crashDir + name;
        File file = new File(path);
        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(sw.toString().getBytes());
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The trace is written before delegating, so the file exists before the previous handler
        // runs.
        saveCrash(ex);
        // Null when no handler was installed before init; in that case the method returns after
        // saving.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }


}
