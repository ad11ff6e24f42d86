/*
 * Sends one form-encoded POST and reports only whether the reply status was 200. Each call builds
 * a new client with a single-connection manager, applies fixed timeouts and an optional APN proxy,
 * writes the parameters as UTF-8 form fields and reads the reply body to the end. It then always
 * tears the client down in finally. The client and post fields are overwritten on each call, so
 * disconnectRequest acts only on the latest request of this instance.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.APNUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ApacheHttpUtils {

    /**
     * Both values are in milliseconds. REQUEST_TIMEOUT is used for connecting and for leasing a
     * connection, and SO_TIMEOUT for waiting on data.
     */
    public static final int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
    public static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟


    private HttpClient client = null;
    private HttpPost post = null;

    public ApacheHttpUtils() {
	}

    public ApacheHttpUtils(Context context){
    }


    /**
     * Aborts the post if it is still live, then shuts down the connection manager. Any exception
     * is ignored, so the call can sit in finally without hiding the request's own result.
     */
    public void disconnectRequest() {
        try {
        	if(post != null && !post.isAborted()){
        		this.post.abort();
        	}

            client.getConnectionManager().shutdown();

        } catch (Exception e) {
        }
    }

    /**
     * 利用HttpPost协议对指定的url进行发送数据
     */
    public boolean requestByHttpPost(String urlAddress, HashMap<String, Object> params) {
        RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(REQUEST_TIMEOUT)
                .setConnectionRequestTimeout(REQUEST_TIMEOUT).setSocketTimeout(SO_TIMEOUT);
        // 代理接入点（如cmwap）下经APN代理访问
        if (CommonVars.context != null) {
            // getDefaultProxyHost returns null when no proxy is needed, and a null proxy leaves
            // the connection direct.
            config.setProxy(APNUtil.getDefaultProxyHost(CommonVars.context));
        }
        RegistryBuilder<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory());
        // SSL工厂只在https时创建：系统自带的旧版org.apache.http.conn.ssl类与其静态初始化不兼容
        if (urlAddress.startsWith("https")) {
            // The "https" scheme is registered only when the URL begins with the lowercase text
            // "https"; a URL with any scheme that is not registered fails in execute and the
            // method returns false.
            schemes.register("https", SSLConnectionSocketFactory.getSocketFactory());
        }
        client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(schemes.build()))
                .setDefaultRequestConfig(config.build()).build();
        post = new HttpPost(urlAddress);
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // "null".
                pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
            }
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Reads the reply body to the end so the connection is released before
            // disconnectRequest shuts the manager down.
            EntityUtils.consume(response.getEntity());
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
            // Any failure, including a null params map, a timeout or an unregistered scheme,
            // returns false.
            return false;
        } finally {
            disconnectRequest();
        }
    }
}
