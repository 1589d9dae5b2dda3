/*
 * Downloads a single image URL on an AsyncTask background thread, checks the response status,
 * image content type and a 10 MB size limit, and decodes the bytes into a Bitmap. doInBackground
 * and onPostExecute share the isSkippedDueToSize flag. The listener therefore hears onImageLoaded
 * for a decoded bitmap, onLoadSkipped when the size limit was hit, and nothing for any other
 * failure. Failures are reported through LogUtils, which requires the Context. Because the Context
 * is held weakly, a collected Context means no download and no callback. The listener reference is
 * cleared after delivery or cancellation, so each task calls back at most once.
 */
package com.elvazo.ltsdk.core.kat.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.elvazo.ltsdk.core.kat.log.LogUtils;
import com.elvazo.ltsdk.core.kat.net.TLSSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * 异步图片加载工具类
 * 支持超时设置、类型检查、大小限制，避免主线程阻塞和 OOM
 */
public class CacheImageLoader extends AsyncTask<String, Void, Bitmap> {

    // 图片最大大小 10MB
    private static final long MAX_IMAGE_SIZE = 10 * 1024 * 1024;
    
    // 使用WeakReference避免内存泄漏
    public final WeakReference<Context> contextRef;
    /**
     * Set to null after onPostExecute or onCancelled runs.
     */
    public ImageLoadListener imageLoadListener;
    // 标记是否因为过大而被跳过
    public boolean isSkippedDueToSize;

    public CacheImageLoader(Context context, ImageLoadListener imageLoadListener) {
        this.contextRef = new WeakReference<>(context);
        this.imageLoadListener = imageLoadListener;
    }

    @Override
    public final Bitmap doInBackground(String... urls) {
        // The flag starts false, so only the two size-limit paths below can set it.
        isSkippedDueToSize = false;

        // Only the first URL is used, and any extra arguments are ignored.
        String urlString = (urls == null || urls.length == 0) ? "" : urls[0];
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        
        // The Context is needed for reportEvent. If it has been collected, the task returns before
        // opening any connection.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            // 旧版本系统上使用自定义的 TLS SocketFactory
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                // On API levels up to N (24), HTTPS connections use TLSSocketFactory's socket
                // factory instead of the default one.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    httpsConnection.setSSLSocketFactory(TLSSocketFactory.getSocketFactory());
                }
            }
            connection.setDoInput(true);
            // 设置超时，避免长时间阻塞
            connection.setConnectTimeout(5000);
            // The connect attempt waits up to 5 s. Each blocking read waits up to 10 s, rather
            // than the download as a whole being limited to 10 s.
            connection.setReadTimeout(10000);
            connection.connect();
            
            // 检查HTTP响应码
            int responseCode = connection.getResponseCode();
            // Any status other than 200 is rejected, including other 2xx codes.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtils.reportEvent(context, 6, 2, 2, "HTTP error code: " + responseCode + " for URL: " + urlString);
                return null;
            }
            
            // 检查Content-Type，确保是图片
            String contentType = connection.getContentType();
            if (!isValidImageContentType(contentType)) {
                LogUtils.reportEvent(context, 6, 2, 2, "Non-image Content-Type: " + contentType + " for URL: " + urlString);
                return null;
            }
            
            // 检查Content-Length，跳过过大的图片
            long contentLength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? connection.getContentLengthLong() : connection.getContentLength();
            // The length is -1 when the server does not declare it, so only a declared size above
            // 10,485,760 bytes is rejected here. For example, a declared 12,000,000 sets the flag
            // and produces onLoadSkipped later.
            if (contentLength > MAX_IMAGE_SIZE) {
                LogUtils.reportEvent(context, 6, 2, 2, "Image too large: " + contentLength + " bytes, max " + MAX_IMAGE_SIZE + " for URL: " + urlString);
                isSkippedDueToSize = true;
                return null;
            }
            
            inputStream = connection.getInputStream();
            
            // 读取图片数据
            byte[] buffer;
            // When the length is unknown, a running total is kept. The loop stops as soon as the
            // total passes the limit, and the chunk that crossed it is not written.
            if (contentLength < 0) {
                // 长度未知：读到 -1 或累计超 MAX 为止
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] chunkBuffer = new byte[8192];
                int bytesRead;
                long totalRead = 0;
                boolean tooLarge = false;
                while ((bytesRead = inputStream.read(chunkBuffer)) != -1) {
                    totalRead += bytesRead;
                    if (totalRead > MAX_IMAGE_SIZE) {
                        tooLarge = true;
                        break;
                    }
                    baos.write(chunkBuffer, 0, bytesRead);
                }
                // A null buffer marks the oversized case for the branch below.
                buffer = tooLarge ? null : baos.toByteArray();
            } else {
                // 长度已知且未超限：直接读完
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] chunkBuffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(chunkBuffer)) != -1) {
                    baos.write(chunkBuffer, 0, bytesRead);
                }
                buffer = baos.toByteArray();
            }
            
            // 解码图片
            Bitmap bitmap = null;
            // decodeByteArray returns null for data it cannot decode. An empty body also leaves
            // the bitmap null. Neither case sets the flag, so the listener is not called.
            if (buffer != null && buffer.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            } else if (buffer == null) {
                LogUtils.reportEvent(context, 6, 2, 2, "Image exceeds max size " + MAX_IMAGE_SIZE + " bytes for URL: " + urlString);
                isSkippedDueToSize = true;
            }
            return bitmap;
        } catch (Throwable th) {
            String errorType = "Unexpected error when downloading image from: ";
            if (th instanceof MalformedURLException) {
                errorType = "Invalid URL: ";
            } else if (th instanceof IOException) {
                errorType = "IO error when downloading image from: ";
            } else if (th instanceof OutOfMemoryError) {
                errorType = "Out of memory when decoding image from: ";
            }
            LogUtils.reportEvent(context, 6, 2, 2, errorType + urlString);
            LogUtils.logThrowable("CacheImageLoader", th);
            return null;
        } finally {
            // 确保资源被正确关闭
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        // 任务被取消时清理引用
        imageLoadListener = null;
    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        Context context = contextRef.get();
        if (context == null) {
            // Context已被回收，清理资源
            imageLoadListener = null;
            return;
        }

        try {
            if (imageLoadListener != null) {
                // A recycled bitmap can no longer be drawn, so it is treated like a failure.
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageLoadListener.onImageLoaded(bitmap);
                } else if (isSkippedDueToSize) {
                    imageLoadListener.onLoadSkipped();
                }
            }
        } catch (Throwable th) {
            // 捕获可能的异常，避免崩溃
            LogUtils.logThrowable("CacheImageLoader", th);

        } finally {
            // 清理引用
            imageLoadListener = null;
        }
    }

    /**
     * 检查Content-Type是否为有效的图片类型
     */
    private boolean isValidImageContentType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return false;
        }
        
        String lowerContentType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        return lowerContentType.startsWith("image/");
    }

    /**
     * For any one task, at most one of these methods is called, always on the main thread.
     */
    public interface ImageLoadListener {
        /**
         * 图片加载并解码完成
         *
         * @param bitmap 解码后的 Bitmap（非空且未回收）
         */
        void onImageLoaded(Bitmap bitmap);

        /**
         * 图片因超过大小限制而被跳过。
         */
        void onLoadSkipped();
    }
}
