/*
 * A generic callback that returns a value of type R for a result code and data of type D.
 */
package cn.uc.paysdk.face.listener;

public interface CallbackListener<R, D> {
    R callback(int code, D data);
}
