/*
 * Sends HTTP or HTTPS GET and POST requests with HttpURLConnection and returns the whole response
 * body as a string. The public entry points go through request() or postBody() into send(). send()
 * builds the URL, sets up TLS for https connections, sets timeouts, method and headers, writes any
 * POST body, reads the response and disconnects in a finally block. Only postBody() sends extra
 * headers.
 */
package cn.uc.paysdk.common.webtools;

import cn.uc.paysdk.common.security.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * Thin wrappers over send(). Every public method ends there, with 60-second connect and
 * read timeouts unless the caller passes others.
 */
public class HttpsRequest {
	static final int HTTPS_PORT = 443;
	/**
	 * Default timeouts in milliseconds, used by every overload that takes none; send()'s
	 * parameters of the same name shadow these static fields.
	 */
	private static int connectTimeout = 60 * 1000;
    private static int readTimeout = 60 * 1000;

    /**
     * A null charset becomes UTF-8, which is then used both to encode a POST body and to decode
     * the response.
     */
    private static String send(String reqUrlStr, String body, boolean isPost, Map<String, String> header, String charset, int connectTimeout, int readTimeout) throws KeyManagementException, NoSuchAlgorithmException, IOException {
        if (charset == null) {
            charset = "UTF-8";
        }
        // GET carries the body as the query string
        if (!isPost && body != null && body.length() > 0) {
            reqUrlStr += (reqUrlStr.indexOf('?') < 0 ? "?" : "&") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(reqUrlStr).openConnection();
        // Only https URLs get the socket factory and verifier; plain http connections skip this
        // block.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(genSc().getSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier(new TrustAnyHostnameVerifier());
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(isPost ? "POST" : "GET");
        if (header != null) {
            for (Map.Entry<String, String> field : header.entrySet()) {
                conn.setRequestProperty(field.getKey(), field.getValue());
            }
        }
        try {
            // A null POST body sends no request body at all, while an empty string still opens the
            // output stream and writes zero bytes.
            if (isPost && body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(charset));
                out.close();
            }
            // The response is read fully and decoded with the same charset; disconnect() in
            // finally runs whether reading succeeds or throws.
            return new String(StreamUtil.toByteArray(conn.getInputStream()), charset);
        } finally {
            conn.disconnect();
        }
    }

	/**
	 * A new SSLContext is created and initialised on each call, so each https request gets a fresh
	 * socket factory.
	 */
	public static SSLContext genSc() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sc = SSLContext.getInstance("SSL");
		// 使用系统默认的证书校验
		sc.init(null, null, new SecureRandom());
		return sc;
	}

	public static String get(String reqUrlStr, String body) throws KeyManagementException, NoSuchAlgorithmException,
	IOException {
		return request(reqUrlStr, body, false, null, connectTimeout, readTimeout);
	}

	public static String get(String reqUrlStr, String body, String charset) throws KeyManagementException,
			NoSuchAlgorithmException, IOException {
		return request(reqUrlStr, body, false, charset, connectTimeout, readTimeout);
	}

	private static String request(String reqUrlStr, String body, boolean isPost, String charset, int connectTimeout, int readTimeout) throws KeyManagementException,
			NoSuchAlgorithmException, IOException{
		return send(reqUrlStr, body, isPost, null, charset, connectTimeout, readTimeout);
	}

	public static String post(String reqUrlStr, String body) throws KeyManagementException,
    NoSuchAlgorithmException, IOException {
		return request(reqUrlStr, body, true, null, connectTimeout, readTimeout);
	}
	
	public static String post(String reqUrlStr, Map<String, String> params) throws KeyManagementException,
	NoSuchAlgorithmException, IOException {
		return request(reqUrlStr, ParameterUtil.mapToUrl(params), true, null, connectTimeout, readTimeout);
	}
	
	public static String post(String reqUrlStr, Map<String, String> params, int connectTimeout, int readTimeout) throws KeyManagementException,
	NoSuchAlgorithmException, IOException {
		return request(reqUrlStr, ParameterUtil.mapToUrl(params), true, null, connectTimeout, readTimeout);
	}
	
	/**
	 * Note the argument order, body before URL; timeOut is used for both connect and read, and the
	 * LinkedHashMap keeps the headers in insertion order, with Content-Type added only when given.
	 */
	public static String postBody(String body, String reqUrlStr,
	        String charset, String contentType, int timeOut) throws Exception {

	    Map<String, String> header = new LinkedHashMap<String, String>();
	    header.put("Pragma", "no-cache");
	    header.put("Cache-Control", "no-cache");
	    if (contentType != null) {
	        header.put("Content-Type", contentType);
	    }
	    return send(reqUrlStr, body, true, header, charset, timeOut, timeOut);
	}
	
    /**
     * Defers every check to the platform's default HostnameVerifier, fetched on each call.
     */
    public static class TrustAnyHostnameVerifier implements HostnameVerifier {
    	@Override
    	public boolean verify(String hostname, SSLSession session) {
    		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    	}
    }
}
