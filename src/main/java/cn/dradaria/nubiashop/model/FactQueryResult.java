/*
 * Mutable query result: model, color and memmory, all strings with a getter and setter each; each
 * stays null until its setter runs.
 */
package cn.dradaria.nubiashop.model;

public class FactQueryResult {
    private String model;
    private String color;
    private String memmory;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMemmory() {
        return memmory;
    }

    public void setMemmory(String memmory) {
        this.memmory = memmory;
    }
}
