/*
 * Sends a JSON payload by HTTP POST on a background thread from ThreadPool and passes the body of
 * a 200 response, decoded as UTF-8 text, to the callback. requestPost opens the connection with
 * 30-second timeouts, a JSON content type and app-id and workspace-id headers taken from
 * Constants. It then either gzips the array or writes the array and object raw, and streamToString
 * reads the reply. Exceptions and status codes other than 200 are only logged, so in those cases
 * the callback is never invoked.
 */
package com.zalreria.fpaas.analyse.core.http;

import com.zalreria.fpaas.analyse.core.adapter.FpaasHttpAdapter;
import com.zalreria.fpaas.analyse.core.constant.Constants;
import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.core.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpURLConnectionUtil {


    /**
     * Returns at once, because the connection, the write and the read all run inside the Runnable
     * on the pool; isEncrypt is not read anywhere in this method.
     */
    public static void requestPost(final String baseUrl, final JSONArray jsonArray, final JSONObject jsonObject, final FpaasHttpAdapter.CallBack callBack, final boolean isEncrypt, final boolean isZip) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(baseUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are in milliseconds, so 1000 * 30 = 30000 ms, or 30 seconds,
                    // for connecting and for each read.
                    conn.setConnectTimeout(1000 * 30);
                    conn.setReadTimeout(1000 * 30);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.setRequestProperty("Content-Type", "application/json");

                    conn.setRequestProperty("app-id", Constants.appId);
                    conn.setRequestProperty("workspace-id", Constants.workspaceId);
                    // The header has to be set before connect(), because HttpURLConnection refuses
                    // new request properties once it is connected.
                    if (isZip) {
                        conn.setRequestProperty("Content-Encoding", "gzip");
                    }
                    conn.connect();
                    if (isZip){
                        // The gzip branch sends only jsonArray and encodes it explicitly as UTF-8
                        // before compressing it.
                        byte[] content = jsonArray.toString().getBytes("utf-8");
                        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(conn.getOutputStream());
                        gzipOutputStream.write(content);
                        gzipOutputStream.flush();
                        // Closing the GZIPOutputStream writes the gzip trailer, so the server
                        // receives a complete compressed stream.
                        gzipOutputStream.close();
                    }else {
                        //put参数，利用DataOutputStream流
                        if (jsonArray != null) {
                            // getBytes() without a charset uses the platform default encoding,
                            // unlike the UTF-8 used in the gzip branch.
                            byte[] bypes = jsonArray.toString().getBytes();
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            dos.write(bypes);
                            dos.flush();
                            dos.close();
                        }
                        if(jsonObject != null){
                            byte[] bypes = jsonObject.toString().getBytes();
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            dos.write(bypes);
                            dos.flush();
                            dos.close();
                        }
                    }
                    // getResponseCode blocks until the status line is read, which can take up to
                    // the 30-second read timeout.
                    int ResponseCode = conn.getResponseCode();
                    // Only exactly 200 counts as success, so another 2xx code such as 201 takes
                    // the logging branch.
                    if (ResponseCode == 200) {
                        String result = streamToString(conn.getInputStream());
                        callBack.success(result);
                    } else {
                        LogUtils.e("MonitorStatistics", "Post方式请求失败");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtils.e("MonitorStatistics", e.toString());
                }
            }
        });
    }

    //将输入流转化成字符串
    public static String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // read returns -1 at the end of the stream, and each pass copies up to 1024 bytes, so
            // a 2500-byte reply takes three reads.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray, "utf-8");
        } catch (Exception e) {
            LogUtils.e("MonitorStatistics", e.toString());
            // A read failure gives null, which requestPost then passes to callBack.success.
            return null;
        }
    }

}
