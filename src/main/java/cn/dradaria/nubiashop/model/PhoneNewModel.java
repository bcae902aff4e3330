/*
 * Mutable record of one phone model entry. Only id and model can be read back; brand, classname,
 * series, color, isyhdx and idNum have setters but no getter here, so within this class they are
 * write-only. Every setter stores its argument as given, with no checks.
 */
package cn.dradaria.nubiashop.model;

public class PhoneNewModel {
    private String id;
    private String brand;
    private String classname;
    private String series;
    private String color;
    private String model;
    private String isyhdx;
    private int idNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIsyhdx(String isyhdx) {
        this.isyhdx = isyhdx;
    }

    public void setIdNum(int idNum) {
        this.idNum = idNum;
    }
}
