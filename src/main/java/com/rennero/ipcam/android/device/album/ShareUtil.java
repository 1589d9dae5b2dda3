/*
 * Hands a local image or video file to the system share chooser. Each method first checks that the
 * file exists and turns its path into a content URI through the app's FileProvider authority. It
 * then sends an ACTION_SEND intent that grants the receiver read permission. A missing file only
 * shows a toast.
 */
package com.rennero.ipcam.android.device.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtil {


    public static void shareImg(Context ctx, String imgPath) {
        Log.i("aaaa","share imgPath:"+imgPath);
        File file = new File(imgPath);
        if (file.exists()) {
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for this authority.
            Uri uri = FileProvider.getUriForFile(ctx, "com.rennero.ipcam.android.fileprovider", file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Without this grant the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooserIntent = Intent.createChooser(intent, "Share to:");
            ctx.startActivity(chooserIntent);
        } else {
            Toast.makeText(ctx, "The file does not exist", Toast.LENGTH_LONG).show();
        }
    }


    public static void shareVideo(Context ctx, String videoPath) {
        Intent intent = new Intent();
        File file = new File(videoPath);
        if (file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(ctx, "com.rennero.ipcam.android.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            Intent chooserIntent = Intent.createChooser(intent, "Share to:");
            ctx.startActivity(chooserIntent);
        } else {
            Toast.makeText(ctx, "The file does not exist", Toast.LENGTH_LONG).show();
        }
    }

}
