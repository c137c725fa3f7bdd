/*
 * Sends HTTP requests and returns each outcome as a Response holding a ResponseCode and an
 * optional data string. GET and form POST go through a new Apache DefaultHttpClient per call with
 * 60-second timeouts. Downloads stream a GET body into path + name with 10-minute timeouts and
 * delete the file if the result is not Succeed. Multipart upload uses HttpURLConnection:
 * httpPostFile assigns the static outputStream, and writeFormField and writeFileField then append
 * parts to it. Timeouts become Timeout, connection and host errors become NetworkError, and other
 * errors become Failed.
 */
package cn.zaldanix.ski.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import cn.zaldanix.ski.SkiApp;
import cn.zaldanix.ski.http.Response.ResponseCode;
import cn.zaldanix.ski.utils.SystemUtils;
import cn.zaldanix.ski.utils.Ut;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private final static String TAG = HttpUtils.class.getSimpleName();
	/**
	 * Assigned by httpPostFile before it calls writeFormField and writeFileField, which write to
	 * this stream directly, so those helpers only work during an httpPostFile call.
	 */
	static DataOutputStream outputStream = null;
	static String lineEnd = "\r\n";// 换行符
	static String twoHyphens = "--";// 前缀
	/**
	 * Must equal the boundary sent in the Content-Type header. Each part opens with "--" +
	 * boundary, and the body closes with "--" + boundary + "--".
	 */
	static String boundary = "*****Lvye Ski*****";// 定义数据分隔符
	/**
	 * Built once when the class loads, from the app version and the Android release, so
	 * SkiApp.getInstance() must be usable by then. Every request method sends it.
	 */
	private static final String User_Agent = "lvyehuodong "+SystemUtils.getVersionName(SkiApp.getInstance())
			+ "(Android;" + Build.VERSION.RELEASE + ")";

	/**
	 * Builds "?k1=v1&k2=v2&" in the map's iteration order, with each value URL-encoded and a
	 * trailing "&", e.g. {a=1} gives url + "?a=1&". A null or empty map leaves the url unchanged.
	 */
	public static Response httpGet(String url,Map<String, String> mapParams) {
		String params="";
		if(mapParams!=null && !mapParams.isEmpty()){
			params="?";
			Set<String> keys = mapParams.keySet();
		for (Iterator<String> i = keys.iterator(); i.hasNext();)
		{
			String key = i.next();
			// Only the value is encoded and the key is appended as given. For example, value "a b"
			// becomes "a%20b".
			params+=key+"="+Uri.encode(mapParams.get(key))+"&";
		}
		}
		
		url+=params;
		
		Ut.dd("url = "+url);
		return httpGet(url);
	}

	/**
	 * 
	 * HttpGet Request @ String url
	 * 
	 * @return Response
	 * 
	 * */
	public static Response httpGet(String url) {
		Ut.dd(TAG, "Http Get Request,the url is:" + url);

		Response response = new Response();

		// Both the connect timeout and the socket read timeout are 60000 ms, set on a client
		// created for this call only.
		HttpParams httpParameters = new BasicHttpParams();
		// 设置网络请求默认超时连接,Message
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		// 设置网络请求默认超时取数据.
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url);
		/**
		 * add request header
		 */
		httpGet.addHeader("User-Agent", User_Agent);
		try {

			HttpResponse httpResponse = httpclient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			// Only 200 counts as success. Any other status, for example 404, gives Failed with
			// data "The HttpStatus Code is:404".
			if (statusCode == HttpStatus.SC_OK) {
				Ut.dd(TAG, "Http Get Request is Success");
				response.setResponseCode(ResponseCode.Succeed);
				// The body is decoded as UTF-8 whatever charset the server declares.
				response.setData(EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8"));
			} else {
				Ut.dd(TAG, "Http Get Request is Failed,the statusCode is:"
						+ statusCode);
				response.setResponseCode(ResponseCode.Failed);
				response.setData("The HttpStatus Code is:" + statusCode);

			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (ConnectException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (SocketException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (Exception e) {
			e.printStackTrace();
			response.setData("The Error message is :" + e.getMessage());
			response.setResponseCode(ResponseCode.Failed);
		}

		return response;

	}

	/**
	 * 
	 * HttpPost Request
	 * 
	 * @return Response
	 * 
	 * */
	public static Response httpPost(String url) {
		// A typed null selects the List overload, because a bare null would match both the Map and
		// List overloads. With no list, no entity is set.
		List<NameValuePair> params = null;
		return httpPost(url, params);
	}
	public static Response httpPost(String url,Map<String, String> mapParams) {
		Ut.dd(TAG, "Http Post Request,the url is:" + url);
		List<NameValuePair> params = null;
		// A null map gives a null list and so no body. An empty map gives an empty list, which
		// still sets an empty form entity.
		if(mapParams!=null){
		 params = new ArrayList<NameValuePair>();
		if(mapParams!=null && !mapParams.isEmpty()){
		Set<String> keys = mapParams.keySet();
		for (Iterator<String> i = keys.iterator(); i.hasNext();)
		{
			String key = i.next();
			// Logs every key and value being sent.
			Ut.dd("htttpost "+key, mapParams.get(key));
			params.add(new BasicNameValuePair(key, mapParams.get(key)));
		}
		}
		}
		return httpPost(url, params);
	}

	/**
	 * 
	 * HttpPost Request @ String url
	 * 
	 * @return Response
	 * 
	 * */
	public static Response httpPost(String url, List<NameValuePair> params) {

		Ut.dd(TAG, "Http Post Request,the url is:" + url);

		Response response = new Response();
		HttpParams httpParameters = new BasicHttpParams();
		// 设置网络请求默认超时连接
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		// 设置网络请求默认超时取数据.
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(url);
		/**
		 * add request header
		 */
		httpPost.addHeader("User-Agent", User_Agent);

		// With null params the POST goes out with no body.
		if (params != null) {
			try {
				// Encodes the pairs in list order as a form body, for example [a=1, b="x y"]
				// becomes "a=1&b=x+y".
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				// If UTF-8 is rejected, the request is still sent, just without a body.
				e1.printStackTrace();
			}
		}
		try {

			HttpResponse httpResponse = httpclient
					.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				Ut.dd(TAG, "Http Post Request is success");
				response.setResponseCode(ResponseCode.Succeed);
				response.setData(EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8"));
			} else {
				Ut.dd(TAG, "Http Post Request is Failed,the statusCode is:"
						+ statusCode);
				response.setResponseCode(ResponseCode.Failed);
				response.setData("The HttpStatus Code is:" + statusCode);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (ConnectException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (SocketException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (Exception e) {
			e.printStackTrace();
			response.setData("The Error message is :" + e.getMessage());
			response.setResponseCode(ResponseCode.Failed);
		}

		return response;
	}

	/**
	 * 
	 * 
	 * HttpGet download Request @ String url, saved to path + name
	 * 
	 * @return Response
	 * 
	 * */
	public static Response httpDownFile(String url, String path, String name) {
		// 600000 ms, that is 10 minutes, for both connecting and reading, to allow large
		// downloads.
		HttpParams httpParameters = new BasicHttpParams();
		// 设置网络请求默认超时连接
		HttpConnectionParams.setConnectionTimeout(httpParameters, 600000);
		// 设置网络请求默认超时取数据.
		HttpConnectionParams.setSoTimeout(httpParameters, 600000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		Response response = new Response();

		// Declared outside the try so the finally block can delete a partly written file.
		File file = null;
		try {
			HttpGet httpGet = new HttpGet(url);

			/**
			 * add request header
			 */
			httpGet.addHeader("User-Agent", User_Agent);
			Ut.dd(TAG, url);
			HttpResponse httpResponse = httpclient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {

				Ut.dd(TAG, "Http httpDownFile Request is success");
				HttpEntity entity = httpResponse.getEntity();
				// without an entity nothing is written, but the result is still reported as success
				if (entity != null) {
					File storeFile = new File(path);
					if (!storeFile.exists())
						storeFile.mkdirs();

					// The name is appended without a separator, so path must end with one. "/dl/"
					// + "a.bin" gives "/dl/a.bin", but "/dl" + "a.bin" gives "/dla.bin".
					file = new File(path + name);
					FileOutputStream fout = new FileOutputStream(file);
					InputStream in = entity.getContent();
					int l = -1;
					// Copies the body in chunks of up to 1024 bytes until read returns -1.
					byte[] b = new byte[1024];
					while ((l = in.read(b)) != -1) {
						fout.write(b, 0, l);
					}
					fout.flush();
					fout.close();
					// Consumes any rest of the entity after the copy.
					entity.consumeContent();
				}

				// On success the data is the full saved path.
				response.setData(path + name);
				response.setResponseCode(ResponseCode.Succeed);
			} else {
				Ut.dd(TAG,
						"Http httpDownFile Request is Failed,the statusCode is:"
								+ statusCode);
				// Unlike GET and POST, the data here is only the status digits, for example "404".
				response.setData(statusCode + "");
				response.setResponseCode(ResponseCode.Failed);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (ConnectException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (SocketException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (Exception e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Failed);
		} finally {
			// Covers any non-success result, including an exception partway through the copy. file
			// is non-null only once the output file was set up, so earlier failures have nothing
			// to delete.
			if (response.getResponseCode() != Response.ResponseCode.Succeed) {
				// / delete file if download failed
				if (file != null) {

					try {
						if (file.isFile()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return response;
	}

	public static Response httpPostFile(Context c,
			Map<String, String> params, String filePath,String URL1,
			String file_data_name) {

		Ut.dd(TAG, "Http Post file Request,the url is:" + URL1);
		Response response = new Response();
		try {

			// The file is opened before any connection is made. A missing file throws
			// FileNotFoundException, which lands in the generic catch as Failed with its message.
			FileInputStream fileInputStream = new FileInputStream(new File(
					filePath));

			URL url = new URL(URL1);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(60000);
			con.setReadTimeout(60000);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* setRequestProperty */
			con.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			con.setRequestProperty("User-Agent", User_Agent);
			// Writes from this point on go through the shared static stream.
			outputStream = new DataOutputStream(con.getOutputStream());
			// write params
			if (params != null && !params.isEmpty()) {
				Set<String> keys = params.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					writeFormField(key, params.get(key));

				}
			}

			// The part's filename is the last path component, for example "/x/y/pic.jpg" gives
			// "pic.jpg".
			writeFileField(file_data_name, new File(filePath).getName(),
					"application/octet-stream;", fileInputStream);
			/* close streams */
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens
					+ lineEnd);

			outputStream.flush();
			outputStream.close();

			fileInputStream.close();

			// Reading the response code completes the request and waits for the server's status.
			int respCode = con.getResponseCode();
			if (respCode == HttpURLConnection.HTTP_OK) {
				Ut.dd(TAG,
						"Http Post file Request is Success,the statusCode is:"
								+ respCode);

				String str = convertStreamToString(con.getInputStream());
				response.setResponseCode(ResponseCode.Succeed);
				response.setData(str);

			} else {
				Ut.dd(TAG,
						"Http Post file Request is Failed,the statusCode is:"
								+ respCode);
				response.setResponseCode(ResponseCode.Failed);
				response.setData("The HttpStatus Code is:" + respCode);

			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.Timeout);
		} catch (ConnectException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (SocketException e) {
			e.printStackTrace();
			response.setResponseCode(ResponseCode.NetworkError);
		} catch (Exception e) {
			e.printStackTrace();
			response.setData("The Error message is :" + e.getMessage());
			response.setResponseCode(ResponseCode.Failed);
		}

		return response;
	}

	/**
	 * readLine drops line terminators, so the lines are joined with nothing between them, for
	 * example "a\nb" becomes "ab". A null stream gives null.
	 */
	private static String convertStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Writes one part: "--boundary", then "Content-Disposition: form-data; name=\"key\"", a blank
	 * line, the value as UTF-8 and CRLF. writeBytes keeps only the low byte of each char, so field
	 * names need to be ASCII. Errors are logged and swallowed, so the upload goes on even if a
	 * part was only partly written.
	 */
	private static void writeFormField(String fieldName, String fieldValue) {
		try {
			outputStream.writeBytes(twoHyphens + boundary + "\r\n");
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\""
							+ fieldName + "\"" + "\r\n");
			outputStream.writeBytes("\r\n");
			outputStream.write(fieldValue.getBytes("UTF-8"));
			outputStream.writeBytes("\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fieldValue is the filename placed in the Content-Disposition header, and type is copied into
	 * Content-Type as given.
	 */
	private static void writeFileField(String fieldName, String fieldValue,
			String type, FileInputStream fis) {
		try {
			/*
			 * 第一行： --分隔符 第二行 Content-Disposition: form-data; name="file";
			 * filename="图片.jpg" name是filename不是文件的名字 ,是服务端对应的接收参数名 第三行
			 * Content-Type: image/pjpeg 这里用实际文档中的格式 第四行： 空 第五行： 传输的内容
			 */
			outputStream.writeBytes(twoHyphens + boundary + "\r\n");
			outputStream.writeBytes("Content-Disposition: form-data; "
					+ "name=\"" + fieldName + "\";filename=\"" + fieldValue
					+ "\"" + "\r\n");
			outputStream.writeBytes("Content-Type: " + type + "\r\n");
			outputStream.writeBytes("\r\n");

			/* 输入文件的内容 */
			int bytesAvailable = fis.available();
			int maxBufferSize = 5 * 1024;

			// Chunk size is what the stream reports available, capped at 5120 bytes. For a
			// 12000-byte file the reads are 5120, 5120 and 1760. Then available() is 0, a
			// zero-length read returns 0, and the loop stops. An empty file gives a zero-size
			// buffer and writes no content.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			/* Read image data for writing on DataOutputStream */
			int bytesRead = fis.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesRead);
				bufferSize = Math.min(fis.available(), maxBufferSize);
				/* Read image data for writing on DataOutputStream */
				bytesRead = fis.read(buffer, 0, bufferSize);
				// Flushes after each chunk so the data moves on to the connection's stream as it
				// is copied.
				outputStream.flush();
			}
			// The CRLF ends the file part before the closing boundary that the caller writes.
			outputStream.writeBytes("\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
