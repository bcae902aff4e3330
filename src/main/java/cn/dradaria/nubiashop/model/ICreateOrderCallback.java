package cn.dradaria.nubiashop.model;

/**
 * Steps of placing an order: checkout, price changes (coupons, beans, credit), submit.
 */
public interface ICreateOrderCallback {
    enum CreateOrderOperationType {
        CHECKOUT_ORDER, CHANGE_ORDER_AMOUNT, SUBMIT_ORDER
    }

    void onCheckoutSuccess();

    void onPriceShowChange();

    void onSubmitSuccess(OrderResult result);

    void onError(CreateOrderOperationType operation, String msg, int code);
}
