/*
 * Sends one chat question as a signed form POST and returns the response body as a string.
 * nlpTextchat puts the five fields into a name-sorted map and URL-encodes them into a form. It
 * hashes that form plus the app key with md5 to make the sign field, so the key is never sent. The
 * body is read line by line and joined without line breaks.
 */
package com.fenvevel.cn.dnf.ai.nlp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Client of the NLP chat service: a signed form POST, answered with JSON.
 */
public class TAipNlp {

	private static final String URL_TEXTCHAT = "https://api.ai.qq.com/fcgi-bin/nlp/nlp_textchat";

	private final String appId;
	private final String appKey;

	public TAipNlp(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	// 智能闲聊，返回服务的JSON
	public String nlpTextchat(String session, String question) throws Exception {
		// TreeMap keeps the fields sorted by name, as the signature needs.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("app_id", appId);
		// Seconds, not milliseconds: 123456 ms becomes "123".
		params.put("time_stamp", "" + System.currentTimeMillis() / 1000);
		params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
		params.put("session", session);
		params.put("question", question);
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
		}
		// The form already ends in '&', so the signed text is "...&question=...&app_key=KEY",
		// while the sent body ends in "&sign=HASH" instead.
		form.append("sign=" + md5(form + "app_key=" + appKey));

		HttpURLConnection conn = (HttpURLConnection) new URL(URL_TEXTCHAT).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder body = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			body.append(line);
		}
		reader.close();
		return body.toString();
	}

	// 大写的MD5
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02X writes two uppercase hex digits per byte, so the 16-byte digest becomes 32
			// characters and a byte of 0x0A shows as "0A".
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
