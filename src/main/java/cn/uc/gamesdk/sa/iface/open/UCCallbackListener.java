/*
 * A generic result callback: a code plus data of type T.
 */
package cn.uc.gamesdk.sa.iface.open;

/**
 * 回调接口：code为结果码，data为结果数据。
 */
public interface UCCallbackListener<T> {
    void callback(int code, T data);
}
