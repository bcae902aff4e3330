package cn.dradaria.nubiashop.gson;

/**
 * One event on the bus: its type (1 push arrived, 2 collection changed, 3 unread count,
 * 4 account red dot, 5 cart recommend visibility) and its value.
 */
public class EventInfo {
    private int type;
    private Object object;

    public EventInfo(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
