/*
 * Blocking HTTP GET helpers that form-encode a parameter map into a query string on BASE_URL,
 * parse a 200 response body as JSON into the given class, and post it to a Handler under
 * handleWhat. They execute the request on the calling thread, so callers run them on worker
 * threads and get results on the handler's thread. The Context overload also attaches the stored
 * user's phone number and token. For calls that require login, it opens the login screen when the
 * token is reported invalid. Only a 200 reply produces a message; an I/O error is only logged.
 */
package com.privivio.juba.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.privivio.juba.app.AppUser;
import com.privivio.juba.app.Ju8Application;
import com.privivio.juba.model.BaseResponse;
import com.privivio.juba.ui.LoginActivity;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CustomHttpClient {
	
	
	private static final String TAG = "CustomHttpClient";
	
	/**
	 * Read once at class load from the server.url system property, with a fixed default when that
	 * property is unset.
	 */
	public static final String BASE_URL = System.getProperty("server.url", "http://203.0.113.10:8080");
	
	public static void sendGet(String url, Map<String, String> paramsMap, Handler handler, int handleWhat, Class clazz) {
		HttpClient httpClient = new DefaultHttpClient();
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		for (String key : paramsMap.keySet()) {
			params.add(new BasicNameValuePair(key, paramsMap.get(key)));
		}
		// Example: {a=1, b=x y} gives a=1&b=x+y; the map's iteration order decides the order of
		// the pairs.
		String param = URLEncodedUtils.format(params, "UTF-8");
		String completeUrl = BASE_URL + url + "?" + param;
		Log.v(TAG, "[sendGet], URL:" + completeUrl);
		HttpGet get = new HttpGet(completeUrl);
		try {
			HttpResponse response = httpClient.execute(get);
			
			// Any other status is only logged; the handler gets no message, so the caller must not
			// wait for one.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String content = EntityUtils.toString(response.getEntity());
				Log.v(TAG, "[sendGet], response:" + content);
				Object responseObj =  JSONObject.parseObject(content, clazz);
				
				Message msg = new Message();
				msg.what = handleWhat;
				msg.obj = responseObj;
				handler.sendMessage(msg);
			} else {
				Log.e(TAG, "[sendGet], Status Code :" + response.getStatusLine().getStatusCode());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "[sendGet]" + e.getMessage(), e);
		}
	}

	public static void sendGet(Context context, String url, Map<String, String> paramsMap, Handler handler, int handleWhat, Class clazz, boolean requiredLogin) {
		HttpClient httpClient = new DefaultHttpClient();
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		
		// The cast needs the app's Application to be Ju8Application; its current user supplies the
		// credentials added below.
		Ju8Application application = (Ju8Application) context.getApplicationContext();
		AppUser appUser  = application.getAppUser();
		
		if (paramsMap != null) {
			for (String key : paramsMap.keySet()) {
				params.add(new BasicNameValuePair(key, paramsMap.get(key)));
			}
			// Credentials from the caller take precedence; the stored user's phone number or token
			// is appended only when the map lacks that key or holds a blank value.
			if (StringUtils.isBlank(paramsMap.get("phone_number"))) {
				params.add(new BasicNameValuePair("phone_number", appUser.getPhoneNumber()));
			}
			if (StringUtils.isBlank(paramsMap.get("token_id"))) {
				params.add(new BasicNameValuePair("token_id", appUser.getTokenId()));
			}
		} else {
			params.add(new BasicNameValuePair("phone_number", appUser.getPhoneNumber()));
			params.add(new BasicNameValuePair("token_id", appUser.getTokenId()));
		}
		
		
		String param = URLEncodedUtils.format(params, "UTF-8");
		String completeUrl = BASE_URL + url + "?" + param;
		// the query string carries the session token, so only the path is logged
		Log.v(TAG, "[sendGet], URL:" + BASE_URL + url);
		HttpGet get = new HttpGet(completeUrl);
		try {
			HttpResponse response = httpClient.execute(get);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String content = EntityUtils.toString(response.getEntity());
				Log.v(TAG, "[sendGet], response:" + content);
				Object responseObj =  JSONObject.parseObject(content, clazz);
				
				// With requiredLogin the response class must extend BaseResponse, or this cast
				// fails; a token_status of "0" opens the login screen, but the message is still
				// delivered below.
				if (requiredLogin) {
					BaseResponse base = (BaseResponse) responseObj;
					if ("0".equals(base.getToken_status())) {
						Intent intent = new Intent(context, LoginActivity.class);
						// NEW_TASK lets startActivity work even when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
				
				Message msg = new Message();
				msg.what = handleWhat;
				msg.obj = responseObj;
				handler.sendMessage(msg);
			} else {
				Log.e(TAG, "[sendGet], Status Code :" + response.getStatusLine().getStatusCode());
				// shown on the main thread: this worker thread has no looper to show a toast on
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "无效参数", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "[sendGet]" + e.getMessage(), e);
		}
	}
}
