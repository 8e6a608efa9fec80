/*
 * Volley request that decodes the response body with Gson into a type the caller supplies and
 * falls back to CommonResult when that fails. The constructors set the method, URL, target type,
 * listeners and optional form parameters. setSendCookie stores an Authorization value, which
 * getHeaders returns. parseNetworkResponse decodes the body and deliverResponse passes the result
 * to the success listener.
 */
package cn.gov.vallenor.app.util;

import cn.gov.vallenor.app.bean.CommonResult;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

	/**
	 * Gson对象
	 */
	private Gson mGson;

	/**
	 * 要解析的类型
	 */
	private Type mType;

	/**
	 * 成功的回调接口
	 */
	private final Listener<T> mListener;

	/**
	 * 头信息
	 */
	private String mHeader;
	
    /**
	 * 接受cookie
	 */
	public String cookieFromResponse;
	
	/**
	 * 请求参数
	 */
	private Map<String, String> params;
	
	/**
	 * 发送的头信息
	 */
	private Map<String, String> sendHeader= new HashMap<String, String>(1);

	public GsonRequest(int method, String url, Type type, Listener<T> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		mGson = new Gson();
		this.mType = type;
		this.mListener = listener;
	}

	/**
	 * @param params
	 *            添加请求参数
	 */
	public GsonRequest(int method, Map<String, String> params, String url, Type type, Listener<T> listener, ErrorListener errorListener) {
		this(method, url, type, listener, errorListener);
		this.params = params;
	}

	/**
	 * 简单网络请求
	 */
	public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener) {
		// The Class serves as the target Type, and the method is always GET.
		this(Method.GET, url, clazz, listener, errorListener);
	}

	/**
	 * 重写getHeaders()以传递cookie过去 <br>
	 * 在发起请求前添加cookie(意味着你重写了getHeaders)之后，如果要传自己的Map<String, String>
	 * headers参数，需要重写该方法， 并参照super中的添加cookie， 将其添加至super中返回的map对象即可
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The map holds only the Authorization entry once setSendCookie has run; before that it is
		// empty.
		return sendHeader;
	}

	@Override
	protected Map<String, String> getParams() {
		// Null when the constructor without params was used; Volley then encodes no form body.
		return params;
	}
	
	public void setSendCookie(String cookie){
		// Calling this again replaces the earlier value under the same key.
		sendHeader.put("Authorization", cookie);
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String jsonString = null;
		try {
			// The charset comes from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when none is given.
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
		T result = null;
		try {
			result = mGson.fromJson(jsonString, mType);
		}catch (Exception ee){
            try {
            	// mType is replaced for good, so a later parse by this request tries CommonResult
            	// first. Because the assignment is unchecked, the listener may receive a
            	// CommonResult whatever T is.
            	mType = new TypeToken<CommonResult>() { }.getType();
            	result = mGson.fromJson(jsonString, mType);
			}catch (Exception e){
				e.printStackTrace();
				// Neither type reads the body, so the error listener gets it.
				return Response.error(new ParseError(e));
			}
        }

		// Gson returns null for an empty body, so a null result can still arrive as a success. The
		// cache entry is built from the response headers.
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

}
