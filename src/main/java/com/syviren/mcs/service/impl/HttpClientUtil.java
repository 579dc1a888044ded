/*
 * Sends one string as the multipart text field "param" in a POST to a URL and returns the reply
 * body as text. An empty string means either that the reply had no body or that an I/O error
 * occurred.
 */
package com.syviren.mcs.service.impl;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.CharsetUtils;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	public static String httpPost(String url, String param){
		HttpPost httpPost = new HttpPost(url);
		HttpEntity entity = null;
		// The client, and with it the connection, is closed after each call.
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.addTextBody("param", param);
			// The request body is built as UTF-8 multipart in browser-compatible mode.
			entity = builder.setCharset(CharsetUtils.get("utf-8")).setMode(HttpMultipartMode.BROWSER_COMPATIBLE).build();
			httpPost.setEntity(entity);
			CloseableHttpResponse response = httpClient.execute(httpPost);
			// The same variable now holds the reply body in place of the request body.
			entity = response.getEntity();
			String result = "";
			if (entity != null) {
				// The reply is decoded with the platform default charset, not the UTF-8 used for
				// the request.
				result = EntityUtils.toString(entity,Charset.defaultCharset());
				// The length is -1 when the reply does not state it.
				System.out.println("response_length: "+entity.getContentLength());
				System.out.println("response: "+result);
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure there is no reply, as when the response has no entity.
			return "";
		}
	}
}
