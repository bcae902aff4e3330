/*
 * Read-only entry of a name and a time, both kept as text.
 */
package cn.dradaria.nubiashop.gson;

public class PrizeShareItem {
    private String name;
    private String time;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
