package cn.dradaria.neopush.sdk;

/**
 * The push server's answer to a command the app sent (register_app, set_alias, ...).
 */
public class NeoPushCommandMessage {
    private String command;
    private boolean result;

    public NeoPushCommandMessage(String command, boolean result) {
        this.command = command;
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public boolean isResult() {
        return result;
    }
}
