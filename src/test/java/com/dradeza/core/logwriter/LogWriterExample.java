package com.dradeza.core.logwriter;

import java.io.File;
import java.util.concurrent.CompletableFuture;

/**
 * The README's example of the log library: writes three lines and exports the last two days as a zip.
 * Run after `mvn -q test-compile`: java -cp target/classes:target/test-classes
 * com.dradeza.core.logwriter.LogWriterExample DIR
 */
public final class LogWriterExample {

    private LogWriterExample() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println("exported " + writeAndExport(new File(args.length > 0 ? args[0] : "logs")));
    }

    /** The zip's path; lines go to DIR/LogWriter/<day>/<day_hour>.log, zips to DIR/LogWriter/log_zip. */
    static String writeAndExport(File dir) throws Exception {
        LogWriter log = LogWriter.getInstance();
        log.init(dir, false);
        log.output("camera list loaded");
        log.outputWarning("camera EIOT-000001-AAAAA offline");
        log.output(new IllegalStateException("no network"));
        log.flush();
        // lines are written on the writer thread and exports run on their own: wait for the lines
        File today = new File(dir, "LogWriter/" + String.format("%1$tY-%1$tm-%1$td", System.currentTimeMillis()));
        for (int i = 0; i < 200 && !hasLines(today, 3); i++) {
            Thread.sleep(10);
        }
        CompletableFuture<String> zip = new CompletableFuture<>();
        log.exportLogsAsync(LogExportTimeRange.builder().lastDays(2).build(), new LogWriter.ExportCallback() {
            @Override
            public void onSuccess(String zipPath) {
                zip.complete(zipPath);
            }

            @Override
            public void onError(String message) {
                zip.completeExceptionally(new IllegalStateException(message));
            }
        });
        return zip.get();
    }

    private static boolean hasLines(File dayDir, int lines) throws Exception {
        File[] files = dayDir.listFiles((d, n) -> n.endsWith(".log"));
        int n = 0;
        for (File f : files == null ? new File[0] : files) {
            n += java.nio.file.Files.readAllLines(f.toPath()).size();
        }
        return n >= lines;
    }
}
