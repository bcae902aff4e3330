package cn.dradaria.nubiashop.model;

import java.util.List;

/**
 * The answers of the address requests; the operation type tells which request failed or ended.
 */
public interface IAddressCallback {

    enum AddressOperationType {
        GET_ADDRESS_LIST, GET_ADDRESS_INFO, ADD_ADDRESS, SUBMIT_ADDRESS, DELETE_ADDRESS, SET_DEFAULT
    }

    void onAddressListCallback(List<Address> addressList);

    void onAddressInfoCallback(Address address);

    void onSuccess(AddressOperationType type);

    void onError(AddressOperationType type, String errorDesc);
}
