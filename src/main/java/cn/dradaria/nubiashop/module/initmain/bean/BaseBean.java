/*
 * Generic holder that pairs an error code and a message with a payload of any type T.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class BaseBean<T> {
    public int errorcode;
    public String msg;
    public T data;
}
