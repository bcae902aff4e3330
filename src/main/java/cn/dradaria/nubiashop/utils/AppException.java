/*
 * Wraps failures in one checked exception tagged with a byte type and an integer code, built only
 * through the static factories because both constructors are private. io() sorts exceptions: any
 * IOException becomes TYPE_IO and anything else goes through run() as TYPE_RUN. makeToast later
 * picks a message from the type. Volley errors and app-operate codes show a short toast, and the
 * IO, run and JSON types show nothing.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import cn.dradaria.nubiashop.view.XToast;

public class AppException extends Exception {
    public final static byte TYPE_VOLLEY = 0x01;
    public final static byte TYPE_IO = 0x02;
    public final static byte TYPE_RUN = 0x03;
    public final static byte TYPE_JSON = 0x04;
    public final static byte TYPE_APP_OPERATE = 0x05;
    private static final long serialVersionUID = 1L;
    private byte type;
    /**
     * The code stays -1 for every factory except the appOperate ones, which pass their caller's
     * code.
     */
    private int code = -1;
    private String description;

    private AppException(byte type, int code, Exception e) {
        super(e);
        this.type = type;
        this.code = code;
    }

    private AppException(byte type, int code, String des, Exception e) {
        super(e);
        this.type = type;
        this.code = code;
        description = des;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public static AppException volley(VolleyError e) {
        return new AppException(TYPE_VOLLEY, -1, e);
    }

    /**
     * Unknown-host and refused-connection errors are IOException subclasses and get the same
     * TYPE_IO result as any other IOException. A non-IO exception passed here ends up as TYPE_RUN.
     */
    public static AppException io(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new AppException(TYPE_IO, -1, e);
        } else if (e instanceof IOException) {
            return new AppException(TYPE_IO, -1, e);
        }
        return run(e);
    }

    public static AppException json(Exception e) {
        return new AppException(TYPE_JSON, -1, e);
    }

    public static AppException run(Exception e) {
        return new AppException(TYPE_RUN, -1, e);
    }

    /**
     * App-operate exceptions have no cause, so getCause() returns null for them.
     */
    public static AppException appOperate(int code) {
        return new AppException(TYPE_APP_OPERATE, code, (Exception) null);
    }

    public static AppException appOperate(int code, String des) {
        return new AppException(TYPE_APP_OPERATE, code, des, (Exception) null);
    }

    /**
     * The switch has no default, so TYPE_IO, TYPE_RUN and TYPE_JSON exceptions return without
     * showing anything.
     */
    public void makeToast(Context ctx) {
        switch (getType()) {
            case TYPE_VOLLEY:
                XToast.showToast("network error", Toast.LENGTH_SHORT);
                break;
            case TYPE_APP_OPERATE:
                dealWithErrorCode();
                break;
        }
    }

    /**
     * Code 10001 shows "params error", and every other code, including -1, shows "net error". The
     * description is not shown.
     */
    private void dealWithErrorCode() {
        String msg = "net error";
        switch (code) {
            case 10001:
                msg = "params error";
                break;
        }
        XToast.showToast(msg, Toast.LENGTH_SHORT);
    }
}
