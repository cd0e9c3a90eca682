package com.alrira.fangnale.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * 读取zip包里某个文件的全部文本（UTF-8）。
     *
     * @param zipPath   zip文件路径
     * @param entryName 包内文件名，如 channellist_for_91ktv.txt
     * @throws IOException zip不存在、打不开或没有该文件
     */
    public static String readZipFile(String zipPath, String entryName) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(entryName + " not in " + zipPath);
            }
            InputStream in = zipFile.getInputStream(entry);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            zipFile.close();
        }
    }
}
