/*
 * Carries the outcome of applying a coupon: the coupon's sn and id, the price lines after the
 * coupon, and the largest credit count and recycle amount still usable. It implements Parcelable
 * so it can be passed in an Intent or Bundle. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UseCouponResult implements Parcelable {

    private int mMaxUseCreditNum;   //可用的最大科币数

    private float mMaxUseRecyleAmount;  //可用最大的回收金额

    private String mCouponSn;   //已用优惠劵编号

    private String mCouponId;   //已用优惠劵id

    private List<PriceShowItem> mPriceShow; //已使用优惠券后的各种费用值

    public int getMaxUseCreditNum() {
        return mMaxUseCreditNum;
    }

    public void setMaxUseCreditNum(int maxUseCreditNum) {
        this.mMaxUseCreditNum = maxUseCreditNum;
    }

    public float getMaxUseRecyleAmount() {
        return mMaxUseRecyleAmount;
    }

    public void setMaxUseRecyleAmount(float maxUseRecyleAmount) {
        this.mMaxUseRecyleAmount = maxUseRecyleAmount;
    }

    public String getCouponSn() {
        return mCouponSn;
    }

    public void setCouponSn(String couponSn) {
        this.mCouponSn = couponSn;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public void setCouponId(String couponId) {
        this.mCouponId = couponId;
    }

    public List<PriceShowItem> getPriceShow() {
        return mPriceShow;
    }

    public void setPriceShow(List<PriceShowItem> priceShow) {
        this.mPriceShow = priceShow;
    }

    public UseCouponResult() {

    }

    /**
     * Reads in the exact order writeToParcel writes: sn, id, the price list, then max credit and
     * recycle amount. Changing one side without the other shifts every later field.
     */
    public UseCouponResult(Parcel source) {
        mCouponSn = source.readString();
        mCouponId = source.readString();
        // The PriceShowItem class loader lets Parcel rebuild the list elements; the list comes
        // back as a new ArrayList, and a list written as null reads back as null.
        mPriceShow = source.readArrayList(PriceShowItem.class.getClassLoader());
        mMaxUseCreditNum = source.readInt();
        mMaxUseRecyleAmount = source.readFloat();
    }


    /**
     * Android uses this static CREATOR field to rebuild instances; createFromParcel defers to the
     * Parcel constructor, so the read order lives in one place.
     */
    public static final Parcelable.Creator<UseCouponResult> CREATOR
            = new Parcelable.Creator<UseCouponResult>() {

        @Override
        public UseCouponResult createFromParcel(Parcel source) {
            return new UseCouponResult(source);
        }

        @Override
        public UseCouponResult[] newArray(int size) {
            return new UseCouponResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCouponSn);
        dest.writeString(mCouponId);
        // writeList writes each element through Parcel.writeValue, so list elements must be of a
        // type Parcel can write, or writing fails at runtime.
        dest.writeList(mPriceShow);
        dest.writeInt(mMaxUseCreditNum);
        dest.writeFloat(mMaxUseRecyleAmount);
    }
}
