/*
 * Holds one payurl string behind a getter, with no setter declared.
 */
package cn.dradaria.nubiashop.gson;

public class SnPaymetns {
    private String payurl;

    public String getPayurl() {
        return payurl;
    }
}
