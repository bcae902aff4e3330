package cn.dradaria.nubiashop.gson;

/**
 * The envelope of every shop reply: ret 0 is success, msg the server's message, data the body.
 */
public class CommonResponse<T> {
    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
