/*
 * Stand-in for the outside push SDK's command result (no registry serves it).
 */
package cn.dradaria.neopush.sdk;

public class NeoPushCommandMessage {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
