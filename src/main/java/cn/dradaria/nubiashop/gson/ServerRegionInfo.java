/*
 * Mutable region entry: id, name, level and parent id, all strings, each set through its own
 * setter.
 */
package cn.dradaria.nubiashop.gson;

public class ServerRegionInfo {
    private String id;
    private String name;
    /**
     * The level is a String, not a number, so compare it as text.
     */
    private String level;
    private String parentID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }
}
