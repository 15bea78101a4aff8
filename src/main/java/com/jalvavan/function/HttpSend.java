/*
 * Sends a string body by HTTP POST with a JSON content type and returns the response body as text.
 * Any failure comes back as exception text, never as a thrown exception.
 */
package com.jalvavan.function;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpSend {
	/**POST方式发送参数
	 * @param urlStr	发送的URL地址
	 * @param parm		发送的数据
	 */
	public static String Post(String urlStr,String parm) {
		try {
            HttpClient client = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlStr);
            
            httppost.addHeader("Content-Type", "application/json; charset=utf-8");       
            httppost.setEntity(new StringEntity(parm,"utf8"));
            HttpResponse httpResp = client.execute(httppost);
            return EntityUtils.toString(httpResp.getEntity());
        } catch (Exception e) {
            // Callers therefore detect failures by searching the returned string, for example for
            // refused-connection exception text.
            return e.toString();
        }
	}

}
