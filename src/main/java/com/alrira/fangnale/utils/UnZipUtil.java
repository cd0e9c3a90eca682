package com.alrira.fangnale.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipUtil {

    /**
     * 把zip解压到目标目录，已有同名文件被覆盖。出错只记日志，不抛受检异常。
     *
     * @param zipFile zip文件路径
     * @param destDir 目标目录（可以带或不带结尾的"/"）
     */
    public static void Unzip(String zipFile, String destDir) {
        File dir = new File(destDir);
        dir.mkdirs();
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = zis.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
        } catch (IOException e) {
            Log.e("UnZipUtil", "解压失败 " + zipFile + ": " + e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
