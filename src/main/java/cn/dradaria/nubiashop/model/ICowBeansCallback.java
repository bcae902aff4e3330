package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.gson.BeanCount;

/**
 * Results of the beans requests: the count, a page of the records, the instructions text.
 */
public interface ICowBeansCallback {
    enum CowBeansOperationType {
        GET_COUNT, GET_BEANSLIST, GET_INSTRUCTIONS
    }

    void onBeansCount(BeanCount count);

    void onBeansList(CowBeans beans);

    void onBeansInstructions(String instructions);

    void onGetError(CowBeansOperationType type, String error);
}
