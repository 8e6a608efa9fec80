/*
 * Keeps one shared OkHttp client that posts a file as multipart form data and reports the result
 * on the main thread. The call runs asynchronously, and OkHttp invokes both callbacks on a
 * background thread. One main-looper Handler moves them to the main thread, so MyCallback code may
 * touch views.
 */
package cn.gov.vallenor.app.util;

import android.os.Handler;
import android.os.Looper;

import cn.gov.vallenor.app.inter.MyCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpNetManager {

    private static final OKHttpNetManager instance = new OKHttpNetManager();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OKHttpNetManager getInstance() {
        return instance;
    }

    /**
     * 上传文件（multipart 的 file 字段），结果在主线程回调
     */
    public void uploadFile(String url, File file, String name, MyCallback callback) {
        // The form field is always named file; name is the filename sent with it, and the part
        // type is octet-stream whatever the file holds.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here for every status code; a non-2xx reply becomes an
                // IOException holding only the status code, such as HTTP 500, and its body text is
                // dropped.
                String result = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(result));
                } else {
                    IOException e = new IOException("HTTP " + response.code());
                    mainHandler.post(() -> callback.onFailed(e));
                }
            }
        });
    }
}
