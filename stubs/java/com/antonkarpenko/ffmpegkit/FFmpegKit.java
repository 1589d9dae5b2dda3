// Stand-in for FFmpegKit (com.antonkarpenko:ffmpeg-kit): no ffmpeg binary; runs only "-i IN -vf select=eq(n\,0) OUT.jpg" (first frame to JPEG) via MediaMetadataRetriever, fails anything else with code 1.
package com.antonkarpenko.ffmpegkit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKit {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private FFmpegKit() {
    }

    /** Runs the command on a worker thread; the callback runs there too when it ends. */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, final FFmpegSessionCompleteCallback callback) {
        final FFmpegSession session = new FFmpegSession(arguments);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                session.complete(FFmpegKit.run(session));
                if (callback != null) {
                    callback.apply(session);
                }
            }
        });
        return session;
    }

    private static int run(FFmpegSession session) {
        String[] args = session.getArguments();
        String input = null;
        String filter = null;
        String output = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if ("-i".equals(a) && i + 1 < args.length) {
                input = args[++i];
            } else if ("-vf".equals(a) && i + 1 < args.length) {
                filter = args[++i];
            } else if ("-y".equals(a)) {
                // overwrite: always done
            } else if (a.startsWith("-")) {
                session.addLog("Unsupported option " + a + " in " + Arrays.toString(args));
                return 1;
            } else if (i == args.length - 1) {
                output = a;
            } else {
                session.addLog("Unexpected argument " + a);
                return 1;
            }
        }
        if (input == null || output == null) {
            session.addLog("Need -i <input> and an output file");
            return 1;
        }
        if (filter != null && !filter.replace("\\", "").replace(" ", "").equals("select=eq(n,0)")) {
            session.addLog("Unsupported filter " + filter + " (only select=eq(n\\,0))");
            return 1;
        }
        String lower = output.toLowerCase();
        if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
            session.addLog("Unsupported output " + output + " (only a .jpg frame)");
            return 1;
        }
        return writeFirstFrame(session, input, output);
    }

    private static int writeFirstFrame(FFmpegSession session, String input, String output) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (input.startsWith("http://") || input.startsWith("https://")) {
                retriever.setDataSource(input, new HashMap<String, String>());
            } else {
                retriever.setDataSource(input);
            }
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                session.addLog(input + ": no video frame could be decoded");
                return 1;
            }
            File out = new File(output);
            File dir = out.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                session.addLog(dir + ": cannot create directory");
                return 1;
            }
            File tmp = new File(output + ".part");
            try (OutputStream os = new FileOutputStream(tmp)) {
                if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    session.addLog(output + ": JPEG encoding failed");
                    tmp.delete();
                    return 1;
                }
            }
            if (!tmp.renameTo(out)) {
                tmp.delete();
                session.addLog(output + ": cannot write");
                return 1;
            }
            session.addLog("Output #0, image2, to '" + output + "': " + frame.getWidth() + "x" + frame.getHeight());
            return 0;
        } catch (IOException | RuntimeException e) {
            session.addLog(input + ": " + e);
            return 1;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // release failures change nothing for the result
            }
        }
    }
}
