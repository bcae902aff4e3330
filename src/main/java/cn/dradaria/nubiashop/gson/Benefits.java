package cn.dradaria.nubiashop.gson;

public class Benefits {
    private String id;
    private String title;
    private String desc;
    private int rankid;
    private int sortNum;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getRankid() {
        return rankid;
    }

    public int getSortNum() {
        return sortNum;
    }
}
