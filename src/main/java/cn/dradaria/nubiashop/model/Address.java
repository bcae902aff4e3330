/*
 * Holds one shipping address, carries it between Android components as a Parcelable, and sends
 * add, update, delete and set-default requests for it through the ApiController singleton. Each
 * request wraps the caller's IAddressCallback in a private listener that keeps only a weak
 * reference and tags the outcome with the operation type, so one callback object can serve all
 * four operations. Parceling writes four ints and then nine strings, and the Parcel constructor
 * reads them back in that same order.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;

import java.lang.ref.WeakReference;

public final class Address implements Parcelable {

    /**
     * Integer fields start at -1 and are sent as text via String.valueOf, so an instance never
     * given an ID sends "-1" as its ID.
     */
    private int mID = -1;
    private int mMemberId = -1;
    private String mConsignee = "";
    private int mRegionId = -1;
    private String mRegionName = "";
    private String mAddress = "";
    private String mZipcode = "";
    private String mMobile = "";
    private String mPhone = "";
    private String mShippingTime = "";
    /**
     * Unlike the other strings, mEmail and mUsername start as null rather than empty; mIsDefault
     * starts at 0.
     */
    private int mIsDefault;
    private String mEmail;
    private String mUsername;

    public Address() {

    }

    /**
     * The read order must mirror writeToParcel exactly; swapping two reads of the same type would
     * silently put values into the wrong fields, and a different type would misread the rest of
     * the parcel.
     */
    public Address(Parcel in) {
        mID = in.readInt();
        mMemberId = in.readInt();
        mRegionId = in.readInt();
        mIsDefault = in.readInt();
        mConsignee = in.readString();
        mAddress = in.readString();
        mMobile = in.readString();
        mPhone = in.readString();
        mRegionName = in.readString();
        mShippingTime = in.readString();
        mUsername = in.readString();
        mZipcode = in.readString();
        mEmail = in.readString();
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        mID = id;
    }

    public int getMemberId() {
        return mMemberId;
    }

    public void setMemberId(int id) {
        mMemberId = id;
    }

    public String getConsignee() {
        return mConsignee;
    }

    public void setConsignee(String con) {
        mConsignee = con;
    }

    public int getRegionId() {
        return mRegionId;
    }

    public void setRegionId(int region) {
        mRegionId = region;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String name) {
        mRegionName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public void setZipcode(String code) {
        mZipcode = code;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getShippingTime() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers of this getter always get
        // "WorkingDay" in those cases. The request methods send the raw field, so an empty time is
        // sent as empty, not as "WorkingDay".
        if (TextUtils.isEmpty(mShippingTime)) {
            return "WorkingDay";
        }
        return mShippingTime;
    }

    public void setShippingTime(String time) {
        mShippingTime = time;
    }

    public int getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(int def) {
        mIsDefault = def;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Parcelable.Creator<Address> used to create a new instance of Address.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor.
        dest.writeInt(mID);
        dest.writeInt(mMemberId);
        dest.writeInt(mRegionId);
        dest.writeInt(mIsDefault);
        dest.writeString(mConsignee);
        dest.writeString(mAddress);
        dest.writeString(mMobile);
        dest.writeString(mPhone);
        dest.writeString(mRegionName);
        dest.writeString(mShippingTime);
        dest.writeString(mUsername);
        dest.writeString(mZipcode);
        dest.writeString(mEmail);
    }

    /**
     * The switch has only a default branch, so every errCode and type returns the same fixed
     * message; both values are only logged.
     */
    public static String getErrorDescription(int errCode, final IAddressCallback.AddressOperationType type) {
        Logger.d("zxl", "getErrorDescription->errorCode:" + errCode + " type:" + type);
        switch (errCode) {
            default:
                return "地址操作失败";
        }
    }

    /**
     * Only the ID identifies the address here; the other fields are not sent.
     */
    public void setMyDefaultAddress(IAddressCallback callback, String token) {
        RequestCallback cb = new AddressRequestListener(callback, IAddressCallback.AddressOperationType.SET_DEFAULT);
        ApiController.getInstance().setDefaultAddress(cb, token, String.valueOf(mID));
    }

    /**
     * Sends the current fields together with mID. The default flag comes from the ifDefault
     * argument, not from mIsDefault.
     */
    public void submitAddress(IAddressCallback callback, String token, int ifDefault) {
        RequestCallback cb = new AddressRequestListener(callback, IAddressCallback.AddressOperationType.SUBMIT_ADDRESS);
        ApiController.getInstance().updateAddress(cb, token, String.valueOf(mID), mConsignee, String.valueOf(mRegionId),
                mRegionName, mAddress, mZipcode, mMobile, mShippingTime, ifDefault);
    }

    public void deleteAddress(IAddressCallback callback, String token) {
        RequestCallback cb = new AddressRequestListener(callback, IAddressCallback.AddressOperationType.DELETE_ADDRESS);
        ApiController.getInstance().deleteAddress(cb, token, String.valueOf(mID));
    }

    /**
     * Unlike submitAddress, no ID is sent; the other fields plus the isDefault argument describe
     * the new address.
     */
    public void addAddress(IAddressCallback callback, String token, int isDefault) {
        Logger.d("zxl", "addAddress->mConsignee:" + mConsignee + " mAddress:" + mAddress + " mZipcode:" + mZipcode
                + " mMobile:" + mMobile);
        RequestCallback cb = new AddressRequestListener(callback, IAddressCallback.AddressOperationType.ADD_ADDRESS);
        ApiController.getInstance().addAddress(cb, token, mConsignee, String.valueOf(mRegionId), mRegionName, mAddress,
                mZipcode, mMobile, mShippingTime, isDefault);
    }

    /**
     * Non-static inner class, so each listener also references its enclosing Address. Because the
     * callback is held weakly, a callback that has been garbage-collected before the response
     * arrives receives nothing, and the result is dropped without error. onStart and onProgress do
     * nothing.
     */
    private class AddressRequestListener implements RequestCallback {

        private WeakReference<IAddressCallback> mCallback;

        private IAddressCallback.AddressOperationType mType;

        private AddressRequestListener(IAddressCallback callback, IAddressCallback.AddressOperationType type) {
            mCallback = new WeakReference<IAddressCallback>(callback);
            mType = type;
        }

        public void onStart(String action) {

        }

        @Override
        public void onComplete(Object result, String action) {

            IAddressCallback callback = mCallback.get();
            if (callback != null) {
                // The result object is ignored; the callback learns only which operation
                // succeeded.
                callback.onSuccess(mType);
            }
        }

        @Override
        public void onError(AppException e, String action) {
            IAddressCallback callback = mCallback.get();
            if (callback != null) {
                // The message passed on comes from the exception's own description, not from
                // getErrorDescription.
                callback.onError(mType, e.getDescription());
            }
        }

        public void onProgress(float progress, String action) {

        }
    }

}
