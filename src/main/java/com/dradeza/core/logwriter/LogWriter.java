/*
 * Appends log lines to hourly files under rootDir/LogWriter/<day>/<yyyy-MM-dd_HH>.log and zips
 * selected days on request. output stamps the event time on the caller's thread, then queues the
 * record to a single-thread writer executor. Only that writer touches currentOut and
 * currentBucket, and it reopens the stream whenever the hour changes. Exports run on a separate
 * single-thread executor: it turns a time range into day folder names, gathers their .log files
 * and writes a zip into LogWriter/log_zip, reporting back through ExportCallback. init must set
 * rootDir first; until then lines are dropped and exports report an error.
 */
package com.dradeza.core.logwriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogWriter {

    /**
     * Both methods run on the exporter thread, not the caller's; when the callback passed in is
     * null, no notification is sent.
     */
    public interface ExportCallback {
        void onSuccess(String zipPath);

        void onError(String message);
    }

    /**
     * Captures time, mode and text when output is called, so the printed timestamp reflects the
     * call, not when the writer thread got to it.
     */
    private static final class LogRecord {
        private final long eventTimeMillis;
        private final String mode;
        private final String message;

        private LogRecord(long eventTimeMillis, String mode, String message) {
            this.eventTimeMillis = eventTimeMillis;
            this.mode = mode;
            this.message = message;
        }

        @Override
        public String toString() {
            return "LogRecord{" +
                    "eventTimeMillis=" + eventTimeMillis +
                    ", mode='" + mode + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Invoked on the writer thread for each non-empty line, before line breaks are flattened, so
     * any newlines in the returned text become spaces.
     */
    public interface EncryptCallback {
        /**
         * 写入前对内容进行加密处理。
         * 返回 null 或抛出异常时，会降级为原文写入。
         */
        String onEncrypt(String mode, String content);
    }

    private static final String LOG_SUBDIR = "LogWriter";
    private static final String ZIP_SUBDIR = "log_zip";
    /**
     * Hour-level file names: every line written during hour 14 of a day lands in that day's
     * ..._14.log.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd_HH";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private static final int BUFFER_SIZE = 32 * 1024;

    // ===================== 单例 =====================

    private static final Object INSTANCE_LOCK = new Object();
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile LogWriter sInstance;

    public static LogWriter getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new LogWriter();
                }
            }
        }
        return sInstance;
    }

    /**
     * One daemon thread serializes every write, so the stream fields need no lock and the thread
     * does not keep the JVM alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "command-core-log-writer");
        t.setDaemon(true);
        return t;
    });

    /**
     * Zipping runs on its own thread so a slow export never delays queued log writes.
     */
    private final ExecutorService exporter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "command-core-log-exporter");
        t.setDaemon(true);
        return t;
    });

    /**
     * SimpleDateFormat is not thread-safe, and formatDay is called from both the writer and
     * exporter threads, so every use goes through a synchronized helper.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_PATTERN, Locale.US);
    private final SimpleDateFormat bucketFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
    private final SimpleDateFormat lineTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private volatile File rootDir;
    /**
     * Read and replaced only inside writer-thread tasks (writeLine, the flush task,
     * closeStreamQuietly), which keeps this stream single-threaded.
     */
    private BufferedOutputStream currentOut;
    private String currentBucket;
    private volatile EncryptCallback encryptCallback;

    private boolean isPrintLogcat;


    private LogWriter() {}

    /**
     * A later call with a new root takes effect only when the stream reopens, at the next hour
     * change or after a write error.
     */
    public void init(File rootDir, boolean isPrintLogcat) {
        this.rootDir = rootDir;
        this.isPrintLogcat = isPrintLogcat;
    }

    public void setEncryptCallback(EncryptCallback callback) {
        this.encryptCallback = callback;
    }

    /**
     * 输出一行日志（异步写入）。
     */
    public void output(String mode, String line) {
        // A null line becomes empty, and writeLine then skips it, so output(null) writes nothing.
        String normalizedMode = mode == null ? "Print" : mode;
        String normalizedLine = line == null ? "" : line;
        // 采集事件时间（调用时刻），真正写入在异步线程执行。
        LogRecord record = new LogRecord(System.currentTimeMillis(),normalizedMode,normalizedLine);
        submitTask(() -> {
            try {
                if (isPrintLogcat) {
                    LogUtils.d("LogWriter --> ", record.toString());
                }
                writeLine(record);
            } catch (IOException ignored) {
                // Dropping the stream makes the next write reopen the hourly file through
                // ensureOutputStream.
                closeStreamQuietly();
            }
        });
    }

    public void output(String line) {
        output("Print", line);
    }

    public void output(Throwable exc) {
        // The multi-line trace is built on the caller's thread; writeLine later replaces its
        // newlines with spaces, so the whole trace occupies one log line.
        output("Exception", encodeExceptionInfo(exc));
    }

    public void outputWarning(String line) {
        output("Warning", line);
    }

    /**
     * 在写线程上执行，确保 currentOut 的线程安全。
     */
    private void writeLine(LogRecord record) throws IOException {
        // Empty messages are skipped before any file is opened.
        if (record == null || record.message == null || record.message.isEmpty()) {
            return;
        }

        ensureOutputStream();
        // Still null when rootDir is unset or a directory could not be created; that line is then
        // lost.
        if (currentOut == null) {
            return;
        }

        String processed = applyEncryptCallback(record.mode, record.message);
        processed = normalizeOneLine(processed);
        // Produces lines such as "[14:03:07.512]:[Warning]: disk low".
        String actualMessage = String.format(
                Locale.US,
                "[%s]:[%s]: %s",
                formatLineTime(record.eventTimeMillis),
                record.mode,
                processed
        );

        currentOut.write(actualMessage.getBytes(StandardCharsets.UTF_8));
        currentOut.write('\n');
        // Flushing after each line puts it in the file right away; the buffer only joins the text
        // and the newline into one write.
        currentOut.flush();
    }

    public void flush() {
        // Queued behind pending writes, so the flush happens after them.
        submitTask(() -> {
            if (currentOut != null) {
                try {
                    currentOut.flush();
                } catch (IOException ignored) {
                    // flush 失败不影响主流程。
                }
            }
        });
    }

    public void shutdown() {
        // The close task is queued before shutdown, so it runs after all writes already queued;
        // output calls made after this point are rejected and silently dropped.
        submitTask(this::closeStreamQuietly);

        writer.shutdown();
        exporter.shutdown();

        try {
            // Each executor gets up to five seconds, so shutdown can block for up to ten seconds
            // in total.
            if (!writer.awaitTermination(5, TimeUnit.SECONDS)) {
                writer.shutdownNow();
            }
            if (!exporter.awaitTermination(5, TimeUnit.SECONDS)) {
                exporter.shutdownNow();
            }
        } catch (InterruptedException e) {
            writer.shutdownNow();
            exporter.shutdownNow();
            // Restores the interrupt flag after forcing both executors down.
            Thread.currentThread().interrupt();
        }
    }

    private void submitTask(Runnable task) {
        try {
            writer.execute(task);
        } catch (RejectedExecutionException ignored) {
            // writer 已 shutdown，丢弃任务。
        }
    }

    private void submitExportTask(Runnable task) {
        try {
            exporter.execute(task);
        } catch (RejectedExecutionException ignored) {
            // exporter 已 shutdown，丢弃任务。
        }
    }

    /**
     * 默认导出“当天”日志为 zip。
     */
    public void exportTodayLogsAsync(ExportCallback callback) {
        // An empty builder leaves both bounds null, which resolveExportDays turns into today.
        exportLogsAsync(LogExportTimeRange.builder().build(), callback);
    }

    /**
     * 导出指定时间段日志为 zip，支持单天或区间。
     */
    public void exportLogsAsync(LogExportTimeRange timeRange, ExportCallback callback) {
        submitExportTask(() -> {
            // Read once so the whole export uses one root even if init runs concurrently.
            File root = rootDir;
            if (root == null) {
                notifyExportError(callback, "Log root directory is null");
                return;
            }

            File logRootDir = new File(root, LOG_SUBDIR);
            List<String> exportDays = resolveExportDays(timeRange);
            if (exportDays.isEmpty()) {
                notifyExportError(callback, "No valid date found to export");
                return;
            }

            List<File> filesToZip = collectLogFiles(logRootDir, exportDays);
            if (filesToZip.isEmpty()) {
                notifyExportError(callback, "No log files found in selected date range");
                return;
            }

            File zipDir = new File(logRootDir, ZIP_SUBDIR);
            if (!zipDir.exists() && !zipDir.mkdirs()) {
                notifyExportError(callback, "Failed to create zip directory: " + zipDir.getAbsolutePath());
                return;
            }

            String zipName = buildZipName(exportDays);
            File zipFile = new File(zipDir, zipName);
            // An earlier zip for the same day span is removed, so exporting again replaces it.
            if (zipFile.exists() && zipFile.isFile()) {
                boolean deleted = zipFile.delete();
                if (!deleted) {
                    notifyExportError(callback, "Failed to delete old zip: " + zipFile.getAbsolutePath());
                    return;
                }
            }

            try {
                zipFilesWithDayFolder(filesToZip, zipFile);
                notifyExportSuccess(callback, zipFile.getAbsolutePath());
            } catch (IOException e) {
                notifyExportError(callback, "Export logs failed: " + e.getMessage());
            }
        });
    }

    /**
     * 确保输出流与当前小时桶匹配：
     * - 若小时变化：flush+close 旧流 -> 打开新文件。
     */
    private void ensureOutputStream() throws IOException {
        File root = rootDir;
        if (root == null) {
            return;
        }

        Date now = new Date();
        String day = formatDay(now);
        String bucket = formatBucket(now);

        // The bucket comes from the current time, not the record's event time, so a line queued
        // just before an hour boundary can land in the next hour's file.
        if (currentOut != null && bucket.equals(currentBucket)) {
            return;
        }

        closeStreamQuietly();
        // Updated before the directories are checked; if creation fails, currentOut stays null, so
        // the next write tries again.
        currentBucket = bucket;

        File logRootDir = new File(root, LOG_SUBDIR);
        if (!logRootDir.exists() && !logRootDir.mkdirs()) {
            currentOut = null;
            return;
        }

        File dayDir = new File(logRootDir, day);
        if (!dayDir.exists() && !dayDir.mkdirs()) {
            currentOut = null;
            return;
        }

        File file = new File(dayDir, bucket + ".log");
        // Append mode means writing again within the same hour, for example after a restart,
        // continues the existing file.
        currentOut = new BufferedOutputStream(new FileOutputStream(file, true), BUFFER_SIZE);
    }

    private static String normalizeOneLine(String input) {
        if (input == null) {
            return "";
        }
        return input.replace('\r', ' ').replace('\n', ' ');
    }

    private String applyEncryptCallback(String mode, String message) {
        EncryptCallback callback = encryptCallback;
        if (callback == null) {
            return message;
        }
        try {
            String encrypted = callback.onEncrypt(mode, message);
            // A null result, or any Throwable thrown by the callback, falls back to writing the
            // original text.
            return encrypted == null ? message : encrypted;
        } catch (Throwable ignored) {
            return message;
        }
    }

    private List<String> resolveExportDays(LogExportTimeRange range) {
        // A null range is handled like an empty builder.
        LogExportTimeRange target = range == null ? LogExportTimeRange.builder().build() : range;
        Date start = parseDay(target.getStartDate());
        Date end = parseDay(target.getEndDate());

        // This also covers two strings that fail to parse, so bad input exports today rather than
        // failing.
        if (start == null && end == null) {
            String today = formatDay(new Date());
            return Collections.singletonList(today);
        }

        if (start == null) {
            start = end;
        }
        if (end == null) {
            end = start;
        }
        if (start == null || end == null) {
            return Collections.emptyList();
        }

        // Reversed bounds are swapped instead of rejected.
        if (start.after(end)) {
            Date tmp = start;
            start = end;
            end = tmp;
        }

        List<String> days = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // Inclusive of both ends: a start of day D and an end of D+2 gives three folder names.
        while (!cal.getTime().after(end)) {
            days.add(formatDay(cal.getTime()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private Date parseDay(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat parser = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        parser.setLenient(false);
        try {
            return parser.parse(value);
        } catch (ParseException ignored) {
            return null;
        }
    }

    private List<File> collectLogFiles(File logRootDir, List<String> days) {
        List<File> files = new ArrayList<>();
        for (String day : days) {
            File dayDir = new File(logRootDir, day);
            if (!dayDir.exists() || !dayDir.isDirectory()) {
                continue;
            }
            // Only .log files are taken, and log_zip sits beside the day folders, so earlier zips
            // are never collected.
            File[] list = dayDir.listFiles((dir, name) -> name.endsWith(".log"));
            if (list == null) {
                continue;
            }
            for (File file : list) {
                if (file != null && file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private String buildZipName(List<String> days) {
        // The caller has already returned on an empty list, so index 0 exists here.
        if (days.size() == 1) {
            return days.get(0) + ".zip";
        }
        return days.get(0) + "_to_" + days.get(days.size() - 1) + ".zip";
    }

    private void zipFilesWithDayFolder(List<File> files, File targetZip) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetZip)))) {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }

                File parent = file.getParentFile();
                String dayName = parent == null ? "unknown_day" : parent.getName();
                // Each entry sits under its day folder's name, so the zip keeps the
                // <day>/<bucket>.log layout.
                ZipEntry zipEntry = new ZipEntry(dayName + "/" + file.getName());
                zipOut.putNextEntry(zipEntry);

                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, len);
                    }
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                            // 输入流关闭失败可忽略。
                        }
                    }
                    // Runs even when reading fails, but the IOException still reaches
                    // exportLogsAsync, which reports it through onError.
                    zipOut.closeEntry();
                }
            }
            zipOut.flush();
        }
    }

    private void notifyExportSuccess(ExportCallback callback, String zipPath) {
        if (callback != null) {
            callback.onSuccess(zipPath);
        }
    }

    private void notifyExportError(ExportCallback callback, String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }

    private void closeStreamQuietly() {
        if (currentOut != null) {
            try {
                try {
                    currentOut.flush();
                } finally {
                    currentOut.close();
                }
            } catch (IOException ignored) {
                // 关闭失败可忽略，后续会重新打开流。
            } finally {
                // Cleared even if flush or close fails, so ensureOutputStream always opens a fresh
                // stream afterwards.
                currentOut = null;
            }
        }
    }

    private String encodeExceptionInfo(Throwable exc) {
        if (exc == null) {
            // A null Throwable is logged as the literal text "null".
            return "null";
        }

        try {
            StackTraceElement[] stackTraceElements = exc.getStackTrace();
            StringBuilder sb = new StringBuilder();
            String exContent = exc.getLocalizedMessage();
            // The first line holds the class and message; each frame follows as a tab plus
            // method(file:line), without the declaring class.
            sb.append(exc.getClass().getName()).append(": ").append(exContent).append('\n');
            for (StackTraceElement element : stackTraceElements) {
                String methodName = element.getMethodName();
                String fileName = element.getFileName();
                int lineNumber = element.getLineNumber();
                String temp = methodName + "(" + fileName + ":" + lineNumber + ")";
                sb.append('\t').append(temp).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "exception read error";
        }
    }

    /**
     * 线程安全的格式化（SimpleDateFormat 非线程安全）。
     */
    private String formatDay(Date date) {
        synchronized (dayFormat) {
            return dayFormat.format(date);
        }
    }

    private String formatBucket(Date date) {
        synchronized (bucketFormat) {
            return bucketFormat.format(date);
        }
    }

    private String formatLineTime(long eventTimeMillis) {
        synchronized (lineTimeFormat) {
            return lineTimeFormat.format(new Date(eventTimeMillis));
        }
    }
}
