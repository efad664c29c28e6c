/*
 * Logs crashes to a file. init installs the single shared instance as the process-wide default
 * handler and remembers the handler that was there before. When a thread dies with an uncaught
 * throwable, uncaughtException appends a timestamped stack trace to crash.log in the app's files
 * directory. It then passes the same thread and throwable on to the remembered handler. init must
 * run before the first crash, because the log path is built from the context it stores.
 */
package com.dalribex.template;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息追加到日志文件，再交给系统原来的处理器。
 */
public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "UncatchExceptionHandler";
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * get one object.
     */
    private static UncatchExceptionHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static synchronized UncatchExceptionHandler getInstance() {
        if (instance == null) {
            instance = new UncatchExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps defaultHandler from pointing at this object, which
        // would make uncaughtException call itself endlessly after a second init.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 崩溃日志文件。
     */
    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "crash.log");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Append mode keeps earlier crashes; each entry is a time-and-thread line, the stack
            // trace and a blank separator line.
            PrintWriter writer = new PrintWriter(new FileWriter(getLogFile(context), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + thread.getName());
            ex.printStackTrace(writer);
            writer.println();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "write crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
