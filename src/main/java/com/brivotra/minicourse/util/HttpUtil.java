package com.brivotra.minicourse.util;

import com.brivotra.minicourse.api.OnHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Starts one HTTP request at once on a new thread: a form POST, a GET or a multipart POST. The
 * listener is called on that thread: onSuccessListener with the UTF-8 reply on HTTP 200, else
 * onErrorListener.
 */
public class HttpUtil {

	/** POSTs params as an application/x-www-form-urlencoded UTF-8 form. */
	public HttpUtil(List<NameValuePair> params, String url, OnHttpListener listener) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always there.
		}
		send(url, new StringEntity(form.toString(),
				ContentType.create("application/x-www-form-urlencoded", "UTF-8")), listener);
	}

	/** GETs url. */
	public HttpUtil(String url, OnHttpListener listener) {
		send(url, null, listener);
	}

	/** POSTs the multipart entity. */
	public HttpUtil(MultipartEntity entity, String url, OnHttpListener listener) {
		send(url, entity, listener);
	}

	/** The whole body of conn's reply; closes the stream and disconnects. */
	static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		in.close();
		conn.disconnect();
		return bytes.toByteArray();
	}

	/** A null entity makes a GET, any other a POST of that entity. */
	private void send(final String url, final HttpEntity entity, final OnHttpListener listener) {
		new Thread() {
			@Override
			public void run() {
				String reply;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (entity != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						listener.onErrorListener("HTTP " + code);
						return;
					}
					reply = new String(read(conn), "UTF-8");
				} catch (IOException e) {
					listener.onErrorListener(e.toString());
					return;
				}
				listener.onSuccessListener(reply);
			}
		}.start();
	}
}
