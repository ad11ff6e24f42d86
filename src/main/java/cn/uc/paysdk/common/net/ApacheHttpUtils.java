package cn.uc.paysdk.common.net;

import android.content.Context;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class ApacheHttpUtils {

    public static final int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
    public static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟


    private HttpClient client = null;
    private HttpPost post = null;

    public ApacheHttpUtils() {
	}

    public ApacheHttpUtils(Context context){
    }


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
    public native boolean requestByHttpPost(String urlAddress, HashMap<String, Object> params);
}
