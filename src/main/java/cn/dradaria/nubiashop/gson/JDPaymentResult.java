package cn.dradaria.nubiashop.gson;

/**
 * The JSON result a JD payment hands back in the "jdpay_Result" extra.
 */
public class JDPaymentResult {

    private String payStatus;

    public String getPayStatus() {
        return payStatus;
    }
}
