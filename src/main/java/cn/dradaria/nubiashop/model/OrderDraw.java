package cn.dradaria.nubiashop.model;

public class OrderDraw {
}
