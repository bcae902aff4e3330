package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * The shipment of an order: the carrier, its waybill number and the tracking steps.
 */
public class LogisticsList {
    private String expressName;
    private String image;
    private String invoiceNumber;
    private String number;
    public List<LogisticsInfo> shippinginfo;

    public String getExpressName() {
        return expressName;
    }

    public String getImage() {
        return image;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getNumber() {
        return number;
    }

    public List<LogisticsInfo> getShippinginfo() {
        return shippinginfo;
    }
}
