/*
 * Records uncaught exceptions to disk before handing them on: the constructor saves the previous
 * process-wide default handler and installs itself in its place, and each uncaught exception then
 * has its stack traces and ParamsUtils.extInfo written to a timestamped log under the app's files
 * directory before being forwarded.
 */
package com.quatetra.sdk;

import android.content.Context;

import com.quatetra.sdk.request.ParamsUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context mContext;
    public final Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 保存原有的默认处理器，并将自身注册为默认的未捕获异常处理器。
     */
    public CrashHandler(Context context) {
        this.mContext = context;
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 崩溃处理逻辑
     *
     * @param t 异常
     */
    private void handleCrash(Throwable t) {
        StringWriter errorWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errorWriter);
        // 将异常堆栈写到 PrintWriter 中
        t.printStackTrace(printWriter);
        // Walks the cause chain to its root, appending each cause's trace after the top-level one.
        while (t.getCause() != null) {
            t = t.getCause();
            t.printStackTrace(printWriter);
        }
        printWriter.close();
        // 获取字符串格式的堆栈
        String stackTrace = errorWriter.toString();
        // 拼接崩溃信息
        StringBuilder builder = new StringBuilder();
        builder.append("Stack trace: \n").append(stackTrace).append("\n")
                .append("Ext info: \n").append(ParamsUtils.extInfo);
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // Names have second resolution, so two crashes within one second map to the same file and
        // the later one overwrites it.
        String fileName = date + ".log";
        File logDir = new File(mContext.getFilesDir(), "crash");
        if (!logDir.exists()) {
            logDir.mkdir();
        }
        File logFile = new File(logDir, fileName);
        // Write failures are ignored so the crash still reaches the saved handler.
        try {
            FileWriter writer = new FileWriter(logFile);
            try {
                // 写入崩溃日志
                writer.write(builder.toString());
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handleCrash(e);
        mDefaultHandler.uncaughtException(t, e);
    }
}
