/*
 * Sends a form-encoded string by HTTP POST and reduces the outcome to a numeric status in which
 * 1000 means success. upload puts the URL in the inherited appFlag field and the callback in the
 * inherited callback field, then calls postData and turns its status into a boolean; upload itself
 * does not call the callback. postData puts each caught exception's message in the inherited
 * reason field.
 */
package com.cmcm.sdk.report;

import android.text.TextUtils;

import com.cmcm.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public final class HttpReporter extends PushSdkBase{
	protected StringBuilder builder = null;

	/**
	 * HttpURLConnection 上报实现
	 * 上报 appFlag 为 url 地址
	 */
	public final boolean upload(String url, Callback callback, String content) {
		// This is assigned before the null check, so appFlag becomes null when url is null.
		appFlag = url;
		if (null == url) {
			return false;
		}
        this.callback = callback;
		try {
			LogUtils.log("sUrl: " + url + " \nparam: " + content);

			int result = postData(url, content);
			LogUtils.log("========上报结果====：" + result);
			// Every other status, and any exception, yields false.
			if (result == 1000) {
				return true;
			}
		} catch(Exception e) {
		}

		return false;
	}

	/**
	 * POST 上报，返回 1000 表示成功，其余为错误码
	 */
	private int postData(String url, String content) {
		if (null == content) {
			return 1001;
		}
		int nRet = 1001;
		int code = 0;
		HttpURLConnection con = null;
		InputStream is = null;
		BufferedReader reader = null;
		DataOutputStream wr = null;
		try {
			URL endpoint = new URL(url);
			con = (HttpURLConnection) endpoint.openConnection();
			con.setConnectTimeout(30* 1000);
			con.setReadTimeout(30 * 1000);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			wr = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so one byte is sent per char.
			wr.writeBytes(content);
			wr.flush();
			wr.close();

			is = con.getInputStream();
			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				String strJson = "";
				while((line = reader.readLine()) != null) {
					strJson += line;
				}
				reader.close();
				// A non-empty body decides the result by its JSON code field, and optInt returns 0
				// when the key is absent: {"ok":1} gives 1000, while {"code":5} gives 2000.
				if (!TextUtils.isEmpty(strJson)) {
					JSONObject object = new JSONObject(strJson);
					code = object.optInt("code");
					if (code == 0) {
						nRet = 1000;
					} else {
						nRet = 2000;
					}
				} else {
					// An empty body falls back to the HTTP status, where a status from 200 to 299
					// gives 1000 and any other gives 2000.
					code = con.getResponseCode();
					if (code >= 200 && code < 300) {
						nRet = 1000;
					}  else {
						nRet = 2000;
					}
				}
			} else {
				code = con.getResponseCode();
				if (code >= 200 && code < 300) {
					nRet = 1000;
				} else {
					nRet = 2000;
				}
			}
		} catch (UnknownHostException e) {
			// UnknownHostException and SocketTimeoutException must be caught before IOException
			// because they are subclasses of it. A JSON parse failure falls through to the general
			// 1010 branch.
			nRet = 1011;

			reason = e.getMessage();
		} catch (SocketTimeoutException e) {
			nRet = 1019;

			reason = e.getMessage();
		} catch (IOException e) {
			nRet = 1020;

			reason = e.getMessage();
		} catch (Exception e) {
			nRet = 1010;

			reason = e.getMessage();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}

			if (con != null) {
				con.disconnect();
			}
		}
		return nRet;
	}


}
