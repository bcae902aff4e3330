/*
 * Read-only medal entry with a grey and a light image; isReceived is an int that reads 0 when
 * unset.
 */
package cn.dradaria.nubiashop.gson;

public class MedalPictureItem {
    private String id;
    private String imageGrey;
    private String imageLight;
    private int isReceived;

    public String getId() {
        return id;
    }

    public String getImageGrey() {
        return imageGrey;
    }

    public String getImageLight() {
        return imageLight;
    }

    public int getIsReceived() {
        return isReceived;
    }
}
