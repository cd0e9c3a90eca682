/*
 * Runs a foreground Android service that hosts an HTTP server on port 19192 for a web remote page
 * bundled in the app's assets. Most POST handlers turn form input into a "tvStr" command string
 * and broadcast it, and the service's own receiver, registered in onCreate, reads the command's
 * prefix to either launch a player activity or rewrite a list file on external storage. Two GET
 * endpoints, answered only for loopback clients, fetch a playlist or segment from a given URL
 * while forcing the connection to a given IP. Playlist segment lines are rewritten to point back
 * at the local segment endpoint. startServer runs when an intent carrying the start action
 * arrives, and onDestroy stops the server.
 */
package com.alrira.fangnale.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alrira.fangnale.MyApplication;
import com.alrira.fangnale.R;
import com.alrira.fangnale.activity.IjkDefPlayerActivity;
import com.alrira.fangnale.activity.IjkGovPlayerActivity;
import com.alrira.fangnale.utils.Utils;
import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChannelService extends Service {
    /**
     * start() and stop() put these actions on the intent, and onStartCommand compares against them
     * to choose between starting the server and stopping the service.
     */
    static final String ACTION_START_WEB_SERVICE = "com.baidusoso.wifitransfer.action.START_WEB_SERVICE";
    static final String ACTION_STOP_WEB_SERVICE = "com.baidusoso.wifitransfer.action.STOP_WEB_SERVICE";
    /**
     * Routes are registered on server, which then listens on mAsyncServer's event loop. onDestroy
     * stops both.
     */
    private AsyncHttpServer server = new AsyncHttpServer();
    private AsyncServer mAsyncServer = new AsyncServer();
    /**
     * Returned by getContentTypeByResourceName, matched by file suffix, for static asset
     * responses.
     */
    private static final String CSS_CONTENT_TYPE = "text/css;charset=utf-8";
    private static final String JS_CONTENT_TYPE = "application/javascript";
    private static final String SWF_CONTENT_TYPE = "application/x-shockwave-flash";
    private static final String PNG_CONTENT_TYPE = "application/x-png";
    private static final String JPG_CONTENT_TYPE = "application/jpeg";
    private static final String WOFF_CONTENT_TYPE = "application/x-font-woff";
    private static final String TTF_CONTENT_TYPE = "application/x-font-truetype";
    private static final String SVG_CONTENT_TYPE = "image/svg+xml";
    private static final String EOT_CONTENT_TYPE = "image/vnd.ms-fontobject";
    private static final String MP3_CONTENT_TYPE = "audio/mp3";
    private static final String MP4_CONTENT_TYPE = "video/mpeg4";
    private static final String TEXT_CONTENT_TYPE = "text/html;charset=utf-8";
    private static final String BINARY_CONTENT_TYPE = "application/octet-stream";
    public static final String CHANNEL_ID_STRING = "service_01";
    /**
     * Built only on Android O and later and reused by onStart. It stays null on older versions,
     * where it is never read.
     */
    private Notification notification;
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel
                    = new NotificationChannel(CHANNEL_ID_STRING,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            // 前台服务的通知必须有小图标，否则系统拒绝startForeground
            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).setSmallIcon(R.drawable.ic_launcher).build();
            // start() uses startForegroundService on O and later, which obliges the service to
            // call startForeground soon after creation.
            startForeground(1, notification);
        }
        // The action string matches the one every POST handler broadcasts, so commands from the
        // web page arrive at tvReceiver. It is unregistered in onDestroy.
        registerReceiver(tvReceiver, new IntentFilter("com.alrira.fangnale.service.ChannelService"));
    }

    // 执行网页遥控发来的指令tvStr：播放频道或地址，添加或清空自定义、批量测试列表
    private final BroadcastReceiver tvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tvStr = intent.getStringExtra("tvStr");
            if (tvStr.startsWith("zdy://")) {
                writeList("tvlist.txt", Utils.getTvListStr("tvlist.txt") + tvStr.substring(6) + "\r\n");
            } else if (tvStr.startsWith("test://")) {
                writeList("testlist.txt", Utils.getTvListStr("testlist.txt") + tvStr.substring(7) + "\r\n");
            } else if (tvStr.equals("deleteZdy://all")) {
                // Only the exact string clears the list, by writing empty text.
                writeList("tvlist.txt", "");
            } else if (tvStr.equals("deleteTest://all")) {
                writeList("testlist.txt", "");
            } else {
                Intent player;
                if (tvStr.startsWith("kdsid://")) {
                    player = new Intent(context, IjkGovPlayerActivity.class);
                    player.putExtra("ename", tvStr.replace("kdsid://", ""));
                    player.putExtra("path", "");
                } else {
                    // Anything else is treated as one playable address. It is passed as a
                    // one-element urls list and also used as both ename and name.
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(tvStr);
                    player = new Intent(context, IjkDefPlayerActivity.class);
                    player.putStringArrayListExtra("urls", urls);
                    player.putExtra("ename", tvStr);
                    player.putExtra("name", tvStr);
                }
                // The activity is started from a service, which is not an activity context, so
                // Android requires it to run in a new task.
                player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(player);
            }
        }
    };

    // 覆盖写入 /sdcard/91kds/ 下的列表文件
    private static void writeList(String fileName, String text) {
        // Builds a fixed folder under the external storage root. mkdirs creates it if absent, and
        // its result is ignored. The text is encoded with the platform default charset, and a
        // write failure is only printed.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it is used only through start
        // intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeats startForeground with the notification built in onCreate on each legacy start
            // call.
            startForeground(1, notification);
        }

    }

    /**
     * Both branches send the same start action and differ only in using startForegroundService
     * from Android O onward.
     */
    public static void start(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, ChannelService.class);
            intent.setAction(ChannelService.ACTION_START_WEB_SERVICE);
            context.startForegroundService(intent);
        }else {
            Intent intent = new Intent(context, ChannelService.class);
            intent.setAction(ChannelService.ACTION_START_WEB_SERVICE);
            context.startService(intent);
        }

    }

    public static void stop(Context context){
        Intent intent = new Intent(context, ChannelService.class);
        intent.setAction(ChannelService.ACTION_STOP_WEB_SERVICE);
        // The stop action is delivered through onStartCommand, which calls stopSelf, and that
        // leads to onDestroy.
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, and in that case nothing is
        // started.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_WEB_SERVICE.equals(action)) {
                startServer();
            } else if (ACTION_STOP_WEB_SERVICE.equals(action)) {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of broadcast commands first, then the HTTP routes, then the socket loop
        // behind them.
        unregisterReceiver(tvReceiver);
        if(server != null) {
            server.stop();
        }
        if(mAsyncServer != null) {
            mAsyncServer.stop();
        }
    }





    private void startServer() {
        // A private directory under the app's files dir. Only the /live/tsfile route reads from
        // it.
        File tsDir = new File(getFilesDir(), "tsfile");

        // These three prefixes share sendResources, which maps the request path onto the web
        // folder in assets.
        server.get("/images/.*", (request, response) ->
                sendResources(request, response));
        server.get("/scripts/.*", (request, response) ->
                sendResources(request, response));
        server.get("/css/.*", (request, response) ->
                sendResources(request, response));

        server.get("/", (request, response) -> {
            try {
                // index.html is read from assets again on every request. A read failure becomes a
                // bare 500.
                response.send(getIndexContent());
            } catch (IOException e) {
                response.code(500).end();
            }
        });

        // /download.m3u8接口，支持自定义Host和IP，只为本机的播放器转发
        server.get("/download.m3u8", (request, response) -> {
            // The loopback check runs before parameter validation, so a remote client gets 403
            // even with missing parameters.
            if (!fromDevice(request)) {
                response.code(403).end();
                return;
            }
            String url = request.getQuery().getString("url");
            String host = request.getQuery().getString("host");
            String ip = request.getQuery().getString("ip");

            // All three parameters are required, and a missing one returns 400 without any
            // outbound request.
            if (url == null || host == null || ip == null) {
                response.code(400).send("Missing required parameters: url, host, or ip");
                return;
            }

            // The "m3u8" type makes downloadFileWithCustomHost rewrite segment lines instead of
            // streaming the bytes.
            downloadFileWithCustomHost("m3u8", url, host, ip, response);
        });

        // /download.ts接口，支持自定义Host和IP
        server.get("/download.ts", (request, response) -> {
            if (!fromDevice(request)) {
                response.code(403).end();
                return;
            }
            String url = request.getQuery().getString("url");
            String host = request.getQuery().getString("host");
            String ip = request.getQuery().getString("ip");

            if (url == null || host == null || ip == null) {
                response.code(400).send("Missing required parameters: url, host, or ip");
                return;
            }

            downloadFileWithCustomHost("ts", url, host, ip, response);
        });
        server.get("/live/tsfile/.*", (request, response) -> {
            // For example, "/live/tsfile/a/b.ts" becomes "a/b.ts", resolved under tsDir.
            String path = request.getPath().replace("/live/tsfile/", "");
            File file = new File(tsDir, path);
            // 只允许访问tsfile目录内的文件
            boolean inside;
            try {
                // The canonical form collapses ".." and links. Requiring the directory path plus a
                // separator rejects paths that escape tsDir, sibling names such as "tsfile2", and
                // tsDir itself. An IOException also counts as outside.
                inside = file.getCanonicalPath().startsWith(tsDir.getCanonicalPath() + File.separator);
            } catch (IOException e) {
                inside = false;
            }
            if(inside && file.exists() && file.isFile()){
                try {
                    // Passing the file length lets the response declare the body size up front.
                    response.sendStream(new java.io.FileInputStream(file), file.length());
                } catch (IOException e){
                    e.printStackTrace();
                    response.code(500).send("Internal Server Error");
                }
            }else {
                response.code(404).send("File Not Found");
            }
        });

        server.post("/playEname",(request,response)->{
            boolean success = false;
            try {
                // The cast throws for any non-form body, and the catch turns that into "error".
                // Stripping every bracket from the string form of the form values turns a single
                // field with value abc into abc; brackets inside the value are removed as well.
                UrlEncodedFormBody body = (UrlEncodedFormBody)request.getBody();
                String id = body.get().values().toString().replace("[","").replace("]","");
                Log.i("ChannelService","cacheStr====>"+id);
                Intent tvIntent = new Intent("com.alrira.fangnale.service.ChannelService");
                tvIntent.putExtra("tvStr", "kdsid://"+id);
                sendBroadcast(tvIntent);
                success = true;
                response.send("success");
            }catch (Exception e){}
            // "error" is sent only when an exception occurred before "success" was sent. Both
            // replies use the default status code.
            if(!success){
                response.send("error");
            }
        });
        server.post("/playUrl",(request,response)->{
            boolean success = false;
            try {
                UrlEncodedFormBody body = (UrlEncodedFormBody)request.getBody();
                String url = body.get().values().toString().replace("[","").replace("]","");
                Log.i("ChannelService","cacheStr====>"+url);
                Intent tvIntent = new Intent("com.alrira.fangnale.service.ChannelService");
                // Sent without a prefix, so tvReceiver falls through to IjkDefPlayerActivity
                // unless the value itself starts with a list prefix.
                tvIntent.putExtra("tvStr", url);
                sendBroadcast(tvIntent);
                success = true;
                response.send("success");
            }catch (Exception e){}
            if(!success){
                response.send("error");
            }
        });
        server.post("/zdy",(request,response)->{
            boolean success = false;
            try {
                UrlEncodedFormBody body = (UrlEncodedFormBody)request.getBody();
                String url = body.get().values().toString().replace("[","").replace("]","");
                Log.i("ChannelService","cacheStr====>"+url);
                Intent tvIntent = new Intent("com.alrira.fangnale.service.ChannelService");
                // Prefixed so tvReceiver appends the value to tvlist.txt.
                tvIntent.putExtra("tvStr", "zdy://"+url);
                sendBroadcast(tvIntent);
                success = true;
                response.send("success");
            }catch (Exception e){}
            if(!success){
                response.send("error");
            }
        });
        server.post("/getAllZdy",(request,response)->{
            boolean success = false;
            try {
                // Reads the list directly instead of going through the broadcast receiver, and
                // returns its raw text.
                String list = Utils.getTvListStr("tvlist.txt");
                success = true;
                response.send(list);
            }catch (Exception e){}
            if(!success){
                response.send("error");
            }

        });
        server.post("/deleteAllZdy",(request,response)->{
            boolean success = false;
            try {
                Intent tvIntent = new Intent("com.alrira.fangnale.service.ChannelService");
                // Must equal the exact string tvReceiver compares with equals, or nothing is
                // cleared.
                tvIntent.putExtra("tvStr", "deleteZdy://all");
                sendBroadcast(tvIntent);
                success = true;
                response.send("success");
            }catch (Exception e){}
            if(!success){
                response.send("error");
            }
        });
        server.post("/test",(request,response)->{
            boolean success = false;
            try {
                UrlEncodedFormBody body = (UrlEncodedFormBody)request.getBody();
                String url = body.get().values().toString().replace("[","").replace("]","");
                Log.i("ChannelService","cacheStr====>"+url);
                Intent tvIntent = new Intent("com.alrira.fangnale.service.ChannelService");
                // Prefixed so tvReceiver appends the value to testlist.txt.
                tvIntent.putExtra("tvStr", "test://"+url);
                sendBroadcast(tvIntent);
                success = true;
                response.send("success");
            }catch (Exception e){}
            if(!success){
                response.send("error");
            }
        });
        server.post("/deleteTest",(request,response)->{
            boolean success = false;
            try {
                Intent tvIntent = new Intent("com.alrira.fangnale.service.ChannelService");
                tvIntent.putExtra("tvStr", "deleteTest://all");
                sendBroadcast(tvIntent);
                success = true;
                response.send("success");
            }catch (Exception e){}
            if(!success){
                response.send("error");
            }

        });


        // Registering routes must happen before listen so that the first requests find their
        // handlers.
        server.listen(mAsyncServer, 19192);
    }

    // 请求是否来自本机（下载接口不替局域网内的其他设备转发）
    private static boolean fromDevice(AsyncHttpServerRequest request) {
        return ((AsyncNetworkSocket) request.getSocket()).getRemoteAddress().getAddress().isLoopbackAddress();
    }

    // 通过指定的Host和IP下载文件，m3u8内的ts文件地址改写为本地下载接口
    private static void downloadFileWithCustomHost(String type, String fileUrl, String host, String ip,
                                                   AsyncHttpServerResponse response) {
        try {
            // 将IP地址转换为InetAddress
            InetAddress inetAddress = InetAddress.getByName(ip);

            // 创建自定义DNS解析器
            Dns customDns = new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // 返回预设的IP，而不是进行DNS解析
                    return Collections.singletonList(inetAddress);
                }
            };

            // 创建OkHttpClient，使用自定义DNS
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(customDns)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            // 创建请求，添加Host头
            Request request = new Request.Builder()
                    .url(fileUrl)
                    .header("Host", host)
                    .build();

            // 发送异步请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (!response.isOpen()) {
                        return;
                    }
                    response.code(500).send("Failed to download file: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response okHttpResponse) throws IOException {
                    // A non-2xx upstream status and its message are passed through to the local
                    // client.
                    if (!okHttpResponse.isSuccessful()) {
                        okHttpResponse.close();
                        if (!response.isOpen()) {
                            return;
                        }
                        response.code(okHttpResponse.code()).send("Error: " + okHttpResponse.message());
                        return;
                    }

                    if(type.equals("ts")){
                        // 将远程文件内容转发到客户端
                        if (response.isOpen()) {
                            // Streams the upstream body with its declared length; OkHttp reports
                            // -1 when the length is unknown.
                            response.sendStream(
                                    okHttpResponse.body().byteStream(),
                                    okHttpResponse.body().contentLength()
                            );
                        } else {
                            okHttpResponse.close();
                        }
                    }else{
                        // 对于m3u8，需要解析内容并替换ts文件的URL
                        String m3u8Content = okHttpResponse.body().string();

                        // 解析m3u8内容，替换ts文件URL
                        String[] lines = m3u8Content.split("\n");
                        StringBuilder newContent = new StringBuilder();
                        // 提取原始URL的基础路径
                        String baseUrl;
                        String[] parts = fileUrl.split("/");
                        String[] baseParts = Arrays.copyOfRange(parts, 0, parts.length - 1);
                        StringBuilder baseUrlBuilder = new StringBuilder();
                        for (String part : baseParts) {
                            baseUrlBuilder.append(part).append("/");
                        }
                        baseUrl = baseUrlBuilder.toString();

                        for (String line : lines) {
                            // Only "#EXT" tag lines and lines containing ".ts" are kept. Blank
                            // lines, other comments and other URIs are dropped from the output.
                            if (line.startsWith("#EXT")) {
                                // 保留所有EXT标签
                                newContent.append(line).append("\n");
                            } else if (line.contains(".ts")) {
                                // 处理ts文件URL
                                String tsUrl;
                                // The "http" prefix also matches https addresses.
                                if (line.startsWith("http")) {
                                    // 绝对地址
                                    tsUrl = line;
                                } else if (line.startsWith("/")) {
                                    // 相对根路径
                                    String[] urlParts = baseUrl.split("/");
                                    String rootUrl = urlParts[0] + "//" + urlParts[2];
                                    tsUrl = rootUrl + line;
                                } else {
                                    // 相对路径
                                    tsUrl = baseUrl + line;
                                }
                                // 将ts文件URL替换为本地下载接口，并添加自定义Host和IP参数
                                newContent.append("/download.ts?url=").append(java.net.URLEncoder.encode(tsUrl, "UTF-8")).append("&host=").append(host).append("&ip=").append(ip);
                                newContent.append("\n");
                            }
                        }

                        // 发送修改后的m3u8内容
                        if (response.isOpen()) {
                            response.send(newContent.toString());
                        }
                    }
                }
            });

        } catch (Exception e) {
            // 如果IP地址无效或其他错误，返回服务器错误
            if (response.isOpen()) {
                response.code(500).send("Error: " + e.getMessage());
            }
        }
    }


    /**
     * Copies the asset in 10 KB chunks until read returns -1, then decodes the bytes as UTF-8.
     */
    private String getIndexContent() throws IOException {
        AssetManager am = getAssets();
        String content;
        try (BufferedInputStream bis = new BufferedInputStream(am.open("web/index.html"));
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[10240];
            int len;
            while ((len = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            content = new String(bos.toByteArray(), "utf-8");
        }
        return content;
    }

    private void sendResources(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        AssetManager am = getAssets();
        try {
            // For example, "/css/a%20b.css?v=1" becomes "css/a b.css". Only %20 is decoded, the
            // leading slash is removed, and anything from a "?" after the first character is cut.
            String name = request.getPath().replace("%20", " ");
            if (name.startsWith("/")){
                name = name.substring(1);
            }
            if(name.indexOf("?") > 0){
                name = name.substring(0, name.indexOf("?"));
            }
            // An unknown suffix yields an empty string, and then no content type is set here.
            if(!TextUtils.isEmpty(getContentTypeByResourceName(name))){
                response.setContentType(getContentTypeByResourceName(name));
            }
            // A missing asset throws IOException, which becomes a 404.
            final InputStream is = am.open("web/"+name);
            BufferedInputStream bis = new BufferedInputStream(is);
            // The buffered stream's available() count is used as the body length.
            response.sendStream(bis, bis.available());
        } catch (IOException e) {
            response.code(404).end();
        }
    }

    /**
     * Suffix matching is case-sensitive and stops at the first match; ".jpg" and ".jpeg" share one
     * type. Any other name returns an empty string, which sendResources treats as no type.
     */
    private String getContentTypeByResourceName(String resourceName){
        if(resourceName.endsWith(".css")){
            return CSS_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".js")){
            return JS_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".swf")){
            return SWF_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".png")){
            return PNG_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".jpg") || resourceName.endsWith(".jpeg")){
            return JPG_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".woff")){
            return WOFF_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".ttf")){
            return TTF_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".svg")){
            return SVG_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".eot")){
            return EOT_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".mp3")){
            return MP3_CONTENT_TYPE;
        }
        if(resourceName.endsWith(".mp4")){
            return MP4_CONTENT_TYPE;
        }
        return "";
    }

}
