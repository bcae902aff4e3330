package cn.dradaria.nubiashop.gson;

public class MessageList {
}
