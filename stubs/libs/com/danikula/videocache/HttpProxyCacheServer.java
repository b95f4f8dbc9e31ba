/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (library not served). There is no proxy and no
 * download: getProxyUrl returns a file:// URL when a cached copy of the video is already present in the
 * cache folder (cache dir/video-cache, named by the URL's MD5), otherwise the original URL.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        // The name is the bare MD5 in hex; the library's default name generator also appends the
        // URL's file extension when it has one.
        File cached = new File(cacheDir, md5(url));
        return cached.exists() ? Uri.fromFile(cached).toString() : url;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
