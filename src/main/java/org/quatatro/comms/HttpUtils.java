/*
 * Sends POST requests and reads their replies as text. submitPostData URL-encodes the whole body,
 * posts it as a form, and returns the reply body for HTTP 200 or "-1" otherwise.
 * submitPostDataWithsign first adds a digest signature to the URL.
 */
package org.quatatro.comms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

		public static String dealResponseResult(InputStream inputStream) {
			String resultData   = null;      //存储处理结果  
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
			byte[] data         = new byte[1024];  
			int len             = 0;  
			try {
				// Reads in 1 KB chunks until end of stream. An IOException stops reading, and the
				// bytes received so far are still returned.
				while ((len = inputStream.read(data)) != -1) {  
					byteArrayOutputStream.write(data, 0, len);
				} 
			}  catch (IOException e) {  
				e.printStackTrace();
			}  
			byte[] resultcc=byteArrayOutputStream.toByteArray();
			// Decodes with the platform default charset.
			resultData       = new String(resultcc);

			return resultData;
		}

		protected static String submitPostData(String strUrlPath, String params) {
			Util.LogInfo("submitPostData:url"+strUrlPath);
			Util.LogInfo("submitPostData:params"+params);
			try{
				// The whole params text is encoded as one value; if encoding fails, the raw text
				// is sent.
				params = URLEncoder.encode(params,"utf-8");
			}
			catch(Exception ex){

			}
			byte[] data = params.getBytes();//获得请求体
			try {
				URL url = new URL(strUrlPath);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				// Only the connect phase has a 3-second limit; no read timeout is set.
				httpURLConnection.setConnectTimeout(3000);     //设置连接超时时间
				httpURLConnection.setDoInput(true);            //打开输入流，以便从服务器获取数据
				httpURLConnection.setDoOutput(true);           //打开输出流，以便向服务器提交数据
				httpURLConnection.setRequestMethod("POST");    //设置以Post方式提交数据
				httpURLConnection.setUseCaches(false);         //使用Post方式不能使用缓存
				//设置请求体的类型是文本类型
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				//设置请求体的长度
				httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
				//获得输出流，向服务器写入数据
				OutputStream outputStream = httpURLConnection.getOutputStream();
				outputStream.write(data);
				int response = httpURLConnection.getResponseCode();            //获得服务器的响应码
				// Any status other than 200 returns "-1", the same value as a network failure.
				if(response == HttpURLConnection.HTTP_OK) {
					InputStream inptStream = httpURLConnection.getInputStream();
					String ret = dealResponseResult(inptStream);     //处理服务器的响应结果
					Util.LogInfo("submitPostData ret:"+ret);
					return ret;
				}
			} catch (IOException e) {
				Util.LogInfo("submitPostData ret:-1");
				e.printStackTrace();
			}
			return "-1";
		}
		public static String submitPostDataWithsign(String url, String data, String key)
		{
			// The sign covers the raw data before URL encoding. url must already have a query
			// string, because "&sign=" is appended.
			String message = data+key;
			String msgsign = Util.getMessageDigest(message).toUpperCase();
			url += "&sign="+msgsign;
			return   submitPostData(url,data);
		}


}
