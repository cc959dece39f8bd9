package com.ixvofen.orun.utils;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * HTTP Utilities that send request to the server
 *
 */
public class HttpUtility {
	
	/**
	 * Sending HTTP GET/POST request to the server
	 * @param requestURL The URL of the request is sent to
	 * @param params The RequestParams(com.loopj.android.http.RequestParams)
	 * @param method HTTP GET/POST method
	 * @return String of the response
	 * @throws IOException
	 */
	public static String sendRequest(final String requestURL, final RequestParams params,
			final String method) throws IOException {
		// The comparison is case-sensitive. Any method other than exactly "GET" is treated as a
		// request that writes its parameters in the body.
		boolean isGetMethod = method.equals("GET");
		String paramsString = params.toString(); // param1=x&param2=y
		String url = requestURL;
		
		if(isGetMethod==true) {
			// GET sends the parameters as a query string, e.g. url?param1=x&param2=y.
			url = requestURL + "?" + paramsString;
		}
		
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setDoOutput(isGetMethod==false); // for POST
		if(isGetMethod==false) {
			conn.setDoInput(true); // for POST
		}
		conn.setUseCaches(false);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		
		// Without this block, getResponseCode() below opens the connection on its own.
		if(paramsString!=null) {
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();
			
			if(isGetMethod==false) { //write for POST
				DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
				outputStream.write(paramsString.getBytes());
				outputStream.flush();
				outputStream.close();
			}
		}
		
		// Any status other than 200 returns null, including other 2xx codes, so callers must
		// handle null.
		if(conn.getResponseCode()==HttpURLConnection.HTTP_OK /* 200 */) {
			// get the response
			InputStream in = conn.getInputStream(); String contentEncoding = conn.getContentEncoding();
			// Only a gzip body is decompressed. Any other encoding is read as is.
			if(contentEncoding!=null && contentEncoding.equals("gzip")) {
				in = new GZIPInputStream(in);
			}
			// The reader uses the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String inputLine;
			StringBuilder sb = new StringBuilder();
			// readLine() strips line breaks, so a multi-line response comes back joined with no
			// newlines.
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			
			return sb.toString();
		}
		return null;
	}
}
