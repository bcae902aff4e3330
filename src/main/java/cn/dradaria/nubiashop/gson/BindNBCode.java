/*
 * Carries a single message string that callers can read and also replace.
 */
package cn.dradaria.nubiashop.gson;

public class BindNBCode {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
