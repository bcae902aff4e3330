/*
 * Stand-in for the outside push SDK's message (no registry serves it): the content the app reads.
 */
package cn.dradaria.neopush.sdk;

public class NeoPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
