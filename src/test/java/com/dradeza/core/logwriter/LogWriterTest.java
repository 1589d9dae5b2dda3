/*
 * Runs the example's write-and-export against a temporary folder, then reads the zip back. It
 * checks the zip's path, that every entry sits under today's folder, and the three line bodies
 * once the time stamp is stripped.
 */
package com.dradeza.core.logwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The README's log writer example: the lines written, one line each, and the zip of the last two days. */
public class LogWriterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writtenLinesAreExportedForTheTimeRange() throws Exception {
        String zip = LogWriterExample.writeAndExport(dir.getRoot());
        String today = String.format("%1$tY-%1$tm-%1$td", System.currentTimeMillis());
        // One day is 86400000 ms, so lastDays(2) is expected to give "<yesterday>_to_<today>.zip"
        // under LogWriter/log_zip.
        String yesterday = String.format("%1$tY-%1$tm-%1$td", System.currentTimeMillis() - 86400000L);
        assertEquals(new File(dir.getRoot(), "LogWriter/log_zip/" + yesterday + "_to_" + today + ".zip").getPath(), zip);
        List<String> lines = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                assertTrue(e.getName(), e.getName().startsWith(today + "/" + today + "_"));
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    // Drops the leading stamp of digits, colons and dots, so
                    // "[10:02:03.450]:[Print]: x" becomes "[Print]: x" whatever the clock says.
                    lines.add(line.replaceFirst("^\\[[0-9:.]+\\]:", ""));
                }
            }
        }
        assertEquals(3, lines.size());
        assertEquals("[Print]: camera list loaded", lines.get(0));
        assertEquals("[Warning]: camera EIOT-000001-AAAAA offline", lines.get(1));
        // Only the start is fixed: the level, the exception text and the frame up to the example's
        // file name, with the line number after it left open.
        assertTrue(lines.get(2), lines.get(2).startsWith("[Exception]: java.lang.IllegalStateException: no network \twriteAndExport(LogWriterExample.java:"));
    }
}
