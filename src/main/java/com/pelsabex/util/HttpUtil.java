/*
 * Sends JSON bodies by POST over HttpURLConnection and returns the reply as a UTF-8 string.
 * createHttpClient must run before any request to set the timeouts; otherwise both stay 0, which
 * HttpURLConnection treats as no timeout. getString is httpPost with no extra headers.
 */
package com.pelsabex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 网络请求工具: every call posts a JSON body and returns the reply body as text.
 */
public class HttpUtil {
	private int connectTimeout;
	private int readTimeout;

	/**
	 * 初始化网络连接参数
	 */
	public void createHttpClient() {
		// 10 seconds to connect and 30 seconds between reads.
		connectTimeout = 10 * 1000;
		readTimeout = 30 * 1000;
	}

	/**
	 * 以JSON提交请求,返回结果字符串
	 */
	public String getString(String url, JSONObject jsonObject) throws ClientProtocolException, IOException {
		return httpPost(url, jsonObject.toString(), new HashMap<String, String>());
	}

	/**
	 * POST请求,可带请求头
	 */
	public String httpPost(String url, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// Extra headers are applied after Content-Type, so a caller's Content-Type entry
			// replaces the JSON default.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// Closing the stream finishes the body before the status is requested.
			out.close();
			int code = connection.getResponseCode();
			// Codes of 400 and above throw before reading, where getInputStream would fail anyway;
			// every lower code has its body read as a success.
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			// The whole reply is buffered in memory and decoded as UTF-8, whatever charset the
			// server declares.
			return reply.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including thrown errors.
			connection.disconnect();
		}
	}
}
