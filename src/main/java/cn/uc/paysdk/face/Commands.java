package cn.uc.paysdk.face;

/**
 * Commands a pay module answers; entry.xml maps each by its name to the module that handles it.
 */
public enum Commands {
    /** start a payment: args Bundle order, CallbackListener of the result */
    PAY,
    /** SDKActivity created: args IActivityControl, Bundle of the intent's extras */
    ACTIVITY
}
