package cn.dradaria.nubiashop.model;

import java.util.ArrayList;

/**
 * A cart promotion ("activity"): its id and name, and the price steps with the total each one
 * needs.
 */
public class MinusInfo {
    private int id;
    private String name;
    private ArrayList<Integer> price;
    private ArrayList<Integer> totalPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getPrice() {
        return price;
    }

    public void setPrice(ArrayList<Integer> price) {
        this.price = price;
    }

    public ArrayList<Integer> getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(ArrayList<Integer> totalPrice) {
        this.totalPrice = totalPrice;
    }
}
