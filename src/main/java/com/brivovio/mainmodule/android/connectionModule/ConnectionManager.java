/*
 * Posts a byte payload to a URL with Apache HttpClient and returns the response entity only when
 * the status is 200. sendData wraps sendDateToUrl, logs any exception from the send and returns
 * null in its place. Two outcomes also restart registration through RegisterModuleInstance: a
 * ClientProtocolException while MainModuleInstance's register flag is set, and a 303 reply whose
 * XML body carries a code element equal to "50003". Every request builds a new client with 20 s
 * timeouts, and no state is kept between calls.
 */
package com.brivovio.mainmodule.android.connectionModule;

import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.registerModule.RegisterModuleInstance;
import com.brivovio.szj.android.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectionManager {
	static String TAG = "ConnectionModule";
	/**
	 * Shared instance returned by getInstance; the class has no per-instance fields, so every
	 * instance behaves alike.
	 */
	static ConnectionManager conn = new ConnectionManager();

	public static ConnectionManager getInstance() {
		return conn;
	}

	public HttpEntity sendData(String url, byte[] xml)
			throws InterruptedException, UnsupportedEncodingException,
			IOException {
		Log.d(TAG, "xml==" + xml);
		Log.d(TAG, "url==" + url);
		HttpEntity httpEntity = null;
		ConnectionManager cm = new ConnectionManager();
		try {
			// Exceptions from the send are logged here, so the caller sees null rather than an
			// exception.
			httpEntity = cm.sendDateToUrl(url, xml);
		} catch (Exception e) {
			Log.e(TAG, "sendRegisterDataException:", e);
		}
		Log.d(TAG, "httpEntity====" + httpEntity);
		return httpEntity;
	}

	private HttpEntity sendDateToUrl(String url, byte[] xml) throws IOException {

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		boolean shouldParse = true;
		HttpEntity httpEntity = null;
		HttpPost httpPost = new HttpPost(url);
		// Disabling expect-continue sends the body together with the headers instead of waiting
		// for a 100 Continue reply.
		httpPost.getParams().setBooleanParameter(
				"http.protocol.expect-continue", false);
		httpPost.setEntity(new ByteArrayEntity(xml));
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException:", e);
			// Only a protocol error triggers a restart, and only while the register flag is set;
			// timeouts and other failures are logged and leave response null.
			if (MainModuleInstance.getInstance().isRegisterFlag()) {
				RegisterModuleInstance.getInstance().restartRegister();
			}
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException", e);
		} catch (Exception e) {
			Log.e(TAG, "send Data", e);
		}
		if (response != null) {
			Log.d(TAG, "code==" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				// 200 == success
				httpEntity = response.getEntity();
			} else if (response.getStatusLine().getStatusCode() == 303) {
				// Stays empty if the body has no code element or fails to parse, so no restart
				// follows.
				String code = "";
				// 接收字符串的返回值时使用
				if (shouldParse) {
					try {
						XmlPullParser xmlPullParser = XmlPullParserFactory
								.newInstance().newPullParser();
						xmlPullParser.setInput(response.getEntity().getContent(), "UTF-8");
						int eventType = xmlPullParser.getEventType();
						// Each start tag named code overwrites the value through nextText, so the
						// last such element wins.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							String nodeName = xmlPullParser.getName();
							switch (eventType) {
								case XmlPullParser.START_TAG:
									if ("code".equals(nodeName)) {
										code = xmlPullParser.nextText();
									}
									break;
							}
							eventType = xmlPullParser.next();
						}
					} catch (Exception e) {
						Log.e(TAG, "xml exception:", e);
					}
				}
				// This restart does not check the register flag; the 303 entity is never returned,
				// so the method yields null.
				if ("50003".equals(code)) {
					RegisterModuleInstance.getInstance().restartRegister();
				}
			}
		} else {
			Log.w(TAG, "++++++ response is null.");
		}
		return httpEntity;
	}

}
