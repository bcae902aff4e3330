package cn.dradaria.nubiashop.model;

/**
 * One way to reach customer service: its icon, title and detail text resources.
 */
public class ServiceChannel {
    private final int icon;
    private final int title;
    private final int detail;

    public ServiceChannel(int icon, int title, int detail) {
        this.icon = icon;
        this.title = title;
        this.detail = detail;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getDetail() {
        return detail;
    }
}
