/*
 * One shared OkHttpClient runs each download asynchronously, streaming the response body in 8 KB
 * chunks into saveDir/fileName. Every listener call is re-posted to a main-looper Handler. Each
 * download ends in exactly one call, either success or failure.
 */
package com.rentevio.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file (music, audio for mixing, an update APK, a video to save); the
 * listener hears of the start, the percent done, the file or the failure on the main thread.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadStart();

        void onDownloading(int progress);

        void onDownloadSuccess(File file);

        void onDownloadFailed(Exception e);
    }

    private static final DownloadUtil instance = new DownloadUtil();

    public static DownloadUtil get() {
        return instance;
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        // Posted before the call is enqueued, so onDownloadStart reaches the main thread ahead of
        // any progress or result.
        mainHandler.post(listener::onDownloadStart);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body is thrown here, and the catch below turns
                    // it into onDownloadFailed.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download failed: HTTP " + response.code());
                    }
                    File dir = new File(saveDir);
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    long total = body.contentLength();
                    long done = 0;
                    // Starting at -1 makes the first chunk always post a percentage, even 0.
                    int percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Progress is posted only when the length is known and the whole
                            // percent changes. contentLength is -1 when the server sends none, so
                            // such downloads report no progress. Example: total 200000, and after
                            // the first 8192 bytes 819200 / 200000 = 4, so 4 is posted. The
                            // product is a long, so large files do not overflow.
                            if (total > 0 && (int) (done * 100 / total) != percent) {
                                percent = (int) (done * 100 / total);
                                // Copied into a final local for the lambda, because percent keeps
                                // changing.
                                int progress = percent;
                                mainHandler.post(() -> listener.onDownloading(progress));
                            }
                        }
                    }
                    // Runs after both streams are closed, so the file is fully written when the
                    // listener gets it.
                    mainHandler.post(() -> listener.onDownloadSuccess(file));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onDownloadFailed(e));
                }
            }
        });
    }
}
