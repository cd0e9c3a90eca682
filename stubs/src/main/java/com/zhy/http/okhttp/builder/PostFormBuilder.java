/*
 * Replacement for okhttputils 2.x's PostFormBuilder: a POST whose body is multipart/form-data with
 * the added files (each part's type guessed from its file name), or an empty form when no file was
 * added.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * okhttputils' PostFormBuilder also takes form fields through addParams and params, and headers.
 * This stub takes only files, so a multipart body here carries file parts alone.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<String[]> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        fileNames.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    @Override
    public RequestCall build() {
        final String u = url;
        final List<String[]> names = new ArrayList<>(fileNames);
        final List<File> fs = new ArrayList<>(files);
        return new RequestCall(() -> {
            RequestBody body;
            if (fs.isEmpty()) {
                body = new FormBody.Builder().build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (int i = 0; i < fs.size(); i++) {
                    String[] n = names.get(i);
                    multipart.addFormDataPart(n[0], n[1],
                            RequestBody.create(MediaType.parse(guessMimeType(n[1])), fs.get(i)));
                }
                body = multipart.build();
            }
            return new Request.Builder().url(u).post(body).build();
        });
    }

    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = path == null ? null : fileNameMap.getContentTypeFor(path);
        return contentType == null ? "application/octet-stream" : contentType;
    }
}
