package com.alrira.fangnale.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Time-limited string cache, one file per key in the app's cache folder "ACache". The first line
 * of a file is the moment (ms) it expires, the rest is the value.
 */
public class ACache {
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Saves value under key for saveTime seconds.
     */
    public synchronized void put(String key, String value, int saveTime) {
        cacheDir.mkdirs();
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(fileOf(key)), StandardCharsets.UTF_8)) {
            out.write(deadline + "\n" + key + "\n" + (value == null ? "" : value));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value saved under key, or null when there is none or it has expired.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            long deadline = Long.parseLong(in.readLine());
            String savedKey = in.readLine();
            if (!key.equals(savedKey)) {
                return null;
            }
            if (System.currentTimeMillis() >= deadline) {
                in.close();
                file.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
