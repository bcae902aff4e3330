/*
 * Mutable holder of one int result, which reads 0 until set.
 */
package cn.dradaria.nubiashop.gson;

public class Result {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
