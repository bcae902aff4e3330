/*
 * Holds two payment strings and can render them as a single JSON-like text through getJsonString.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * @ClassName: CreatePaymentParams
 * @Description: 创建支付参数
 */

public final class CreatePaymentParams implements Serializable{

    private String payjson;

    private String paystring;


    public String getPayString() {
        return paystring;
    }

    public void setPayString(String paystring) {
        this.paystring = paystring;
    }

    public String getPayJson() {
        return payjson;
    }

    public void setPayJson(String payjson) {
        this.payjson = payjson;
    }

    /**
     * Concatenates the values without escaping them. paystring is inserted unquoted and payjson
     * inside double quotes, so paystring "a" with payjson "b" gives {paystring:a,payjson:"b"}, and
     * a null field appears as the text null.
     */
    public String getJsonString(){
        return "{paystring:" + paystring + ",payjson:\"" + payjson +"\"}";
    }

}
