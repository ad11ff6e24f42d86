package cn.uc.paysdk.face.commons;

/**
 * Result of an SDK call: a code (SUCCESS or an error) and a message.
 */
public class SDKError {
    public static final int SUCCESS = 0;
    public static final int PARAM_MISSING = 1;

    private final int code;
    private final String message;

    public SDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
