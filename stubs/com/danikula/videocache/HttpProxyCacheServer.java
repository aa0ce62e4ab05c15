// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer: a url once asked
// for is fetched into the app's cache folder, and a cached url is answered with its file:// URI.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import com.danikula.videocache.file.Md5FileNameGenerator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Md5FileNameGenerator names = new Md5FileNameGenerator();
    private final Set<String> fetching = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        cacheDir = context.getCacheDir();
    }

    /** The cached file's file:// URI; else the url itself, while the cache is filled from it. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        synchronized (fetching) {
            if (fetching.add(url)) {
                Thread thread = new Thread(() -> fetch(url, file), "cache-fill");
                thread.setDaemon(true);
                thread.start();
            }
        }
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        return new File(cacheDir, names.generate(url));
    }

    /** Downloads to a temporary file renamed at the end, so a partial download is never cached. */
    private void fetch(String url, File file) {
        File tmp = new File(file.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (Exception e) {
            Log.w("HttpProxyCacheServer", "caching " + url + " failed: " + e);
            tmp.delete();
        } finally {
            synchronized (fetching) {
                fetching.remove(url);
            }
        }
    }
}
