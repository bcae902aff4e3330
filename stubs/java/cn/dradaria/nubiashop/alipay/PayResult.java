// Stand-in for the Alipay payment SDK's result: only its status code.
package cn.dradaria.nubiashop.alipay;

public class PayResult {

    private String resultStatus;

    public PayResult(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
