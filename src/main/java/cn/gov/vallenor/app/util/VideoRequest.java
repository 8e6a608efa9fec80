/*
 * Builds the backend calls and runs them on one lazily created Volley queue. Each public method
 * assembles a URL and, for POSTs, a parameter map, then request hands them with the target class
 * to GsonRequest. On success the parsed object goes to onSucceed and then onComplete(true); any
 * error only calls onComplete(false), so onSucceed never sees a failure.
 */
package cn.gov.vallenor.app.util;

import android.content.Context;
import android.net.Uri;

import cn.gov.vallenor.app.base.BaseApplication;
import cn.gov.vallenor.app.bean.CommonResult;
import cn.gov.vallenor.app.bean.MsgDataBean;
import cn.gov.vallenor.app.bean.RoomInfoBean;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the VCS backend, through Volley and GsonRequest.
 */
public class VideoRequest {

    public static final String HOST = "https://chat.example:9000/vcs/";

    private static RequestQueue requestQueue;

    /**
     * Built on first use from the application context, so the queue holds no Activity;
     * synchronized, so two first calls cannot build two queues.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /** Sends the request; onSucceed gets the parsed answer, then onComplete tells how it went. */
    private static <T> void request(Context context, int method, String url, Map<String, String> params, Type type, HttpCallBack<T> callback) {
        // onComplete(true) runs only if onSucceed returns without throwing.
        queue(context).add(new GsonRequest<T>(method, params, url, type, response -> {
            callback.onSucceed(response);
            callback.onComplete(true);
        }, error -> callback.onComplete(false)));
    }

    /**
     * 获取聊天记录
     */
    public static void getMessageData(String accountId, int page, int size, HttpCallBack<MsgDataBean> callback) {
        // Uri.Builder encodes each query value; page 2 and size 20, for example, add page=2 and
        // size=20 after account_id.
        String url = Uri.parse(HOST + "chat/messages").buildUpon().appendQueryParameter("account_id", accountId)
                .appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("size", String.valueOf(size)).toString();
        // Uses BaseApplication.context() instead of a passed context, so it works only after the
        // application's onCreate has stored it.
        request(BaseApplication.context(), Request.Method.GET, url, null, MsgDataBean.class, callback);
    }

    /**
     * 进入会议
     */
    public static void enterMeeting(Context context, String roomNo, String password, HttpCallBack<RoomInfoBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("room_no", roomNo);
        params.put("password", password);
        request(context, Request.Method.POST, HOST + "meeting/enter", params, RoomInfoBean.class, callback);
    }

    /**
     * 推送通知
     */
    public static void sendPush(Context context, String accountId, String title, String content, String type, HttpCallBack<CommonResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("title", title);
        params.put("content", content);
        params.put("type", type);
        request(context, Request.Method.POST, HOST + "push", params, CommonResult.class, callback);
    }
}
