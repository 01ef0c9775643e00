/*
 * A lazily created singleton that copies this process's logcat lines into a timestamped file in a
 * "logs" subfolder. init must run before startLogcat, because the reader's constructor uses logDir
 * and context for the file location and the device-info header; SuperDog.init calls them in that
 * order. startLogcat starts at most one background reader thread, which runs the logcat command
 * and appends each line that contains the process id, until the stream ends or an IO error occurs,
 * then closes everything. Lines read while paused are queued and written before the next line read
 * while not paused.
 */
package com.app.diagnostics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogManager {
    private static LogManager INSTANCE = null;
    private String logDir ;


    private LogcatReader logcatReader = null;
    private int pid = -1 ;
    private Context context ;


    private LogManager()
    {
        // The pid is used as a plain text filter: a line matches if it contains these digits
        // anywhere, so pid 123 also matches lines that contain 1234.
        pid = android.os.Process.myPid();
    }

    public void init(String dogDir, Context context)
    {

        this.context = context.getApplicationContext();
        File file = new File(dogDir);
        // If the directory is missing, logDir stays null, and the reader then resolves the bare
        // file name against the working directory.
        if (file.exists()) {
            this.logDir = file.getPath() + File.separator + "logs" + File.separator;

            File dirFile = new File(this.logDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }


        }
    }

    public static LogManager getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new LogManager();
        }
        return INSTANCE;
    }

    public void startLogcat() {

        // Later calls are ignored once a reader exists, even if that reader's thread has already
        // finished.
        if(logcatReader == null) {
            logcatReader = new LogcatReader(String.valueOf(this.pid), logDir);
            logcatReader.start();
        }
    }




    private class LogcatReader extends Thread {
        private BufferedReader reader = null;
        private boolean running = false;
        private FileOutputStream outputStream = null;
        private Process process;
        private final String filter;
        String logDir ;
        String command ;
        private String logFilePath;

        public LogcatReader(String pid,String logDir) {

            filter = pid;
            this.logDir = logDir;

            String name = "logcat_" + CrashHandler.DATE_FORMAT.format(new Date()) + ".log";

            File file = new File(logDir, name);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                logFilePath = file.toString();
                // Opened in append mode, so a restart within the same second adds to the existing
                // file. The device-info header is written first.
                outputStream = new FileOutputStream(file, true);
                outputStream.write(SuperDog.getDeviceInfo(context).getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            command = "logcat";

        }


        private List<String> pendingLines = new ArrayList<>();
        private boolean paused = false;

        public boolean isPaused() {
            return paused;
        }

        @Override
        public void run() {
            System.out.println("LogCatHelper'");
            // The log file could not be opened: reading logcat would write nothing.
            if (outputStream == null) {
                return;
            }
            this.running = true;

            try {
                // Plain "logcat" prints the existing buffer and then keeps streaming, so readLine
                // blocks for new lines and the loop ends only at end of stream or on an error.
                process = Runtime.getRuntime().exec(this.command);
                reader = new BufferedReader(new InputStreamReader(process
                        .getInputStream()), 1024);
                while (running) {
                    String line = reader.readLine();
                    // running is checked again after the blocking read, so that a stop request
                    // does not write one more line.
                    if (line == null || !running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    synchronized (this) {
                        if (outputStream != null) {
                            // While paused, matching lines are queued instead of written.
                            if (isPaused()) {
                                if (line.contains(filter)) {
                                    pendingLines.add(line.getBytes() + "\n");
                                }
                            } else {
                                // Queued lines are flushed before the current line, which keeps
                                // the file in read order.
                                if (pendingLines.size() > 0) {
                                    for (String pendingLine : pendingLines) {
                                        outputStream.write(pendingLine.getBytes());
                                    }
                                    pendingLines.clear();
                                }
                                if (line.contains(filter)) {
                                    outputStream.write(line.getBytes());               //逐行输出到文件中
                                    outputStream.write("\n".getBytes());
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();


            } finally {
                // Destroying the process stops logcat from running after the reader exits; the
                // streams are closed and set to null afterwards.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }
}
