/*
 * Parcelable product model that can nest: its service and children lists hold further Merchandise
 * objects, so a whole bundle can be passed between Android components. writeToParcel and the
 * Parcel constructor walk the same fields in the same order, and the two lists go through CREATOR
 * recursively. The minus fields and mInStock are not part of that parcel. hasService and
 * hasChildren look only at list sizes.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Merchandise implements Parcelable {

    private int mLimitBuyNum;
    private int mProductId;
    private int mCateId;

    private double mPrice;
    /**
     * String fields start as "" and mNumber as 1, so a new Merchandise has a quantity of 1 and
     * non-null text, while the lists and mType start null.
     */
    private String mFeature = "";
    private MerchandiseType mType;
    private int mPreferentialType;
    private String mPic = "";
    private String mUri = "";
    private String mName = "";
    private int mNumber = 1;
    private List<Merchandise> mService;
    private List<Merchandise> mChildren;
    private int mCartId;
    private boolean minus;
    private String minusMsg = "";
    private int minusId;
    private boolean mInStock;


    public Merchandise() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * shifts every later value. Field initializers run first, so minusMsg stays "" and the other
     * unparcelled fields keep false or 0.
     */
    public Merchandise(Parcel source) {
        mPrice = source.readDouble();
        mFeature = source.readString();
        // The stored int goes back through parseType, so an unknown code becomes OTHER rather than
        // failing.
        mType = MerchandiseType.parseType(source.readInt());
        mPreferentialType = source.readInt();
        mPic = source.readString();
        mUri = source.readString();
        mName = source.readString();
        // Passing this class's CREATOR rebuilds each child through this same constructor; a list
        // written as null comes back null.
        mChildren = source.createTypedArrayList(CREATOR);
        mLimitBuyNum = source.readInt();
        mService = source.createTypedArrayList(CREATOR);
        mProductId = source.readInt();
        mNumber = source.readInt();
        mCateId = source.readInt();
        mCartId = source.readInt();
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public int getCateId() {
        return mCateId;
    }

    public void setCateId(int cateId) {
        this.mCateId = cateId;
    }

    /**
     * Protected, so only the package and subclasses read the raw price; other callers go through
     * calculatePrice.
     */
    protected double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public String getFeature() {
        return mFeature;
    }

    public void setFeature(String feature) {
        this.mFeature = feature;
    }

    public MerchandiseType getType() {
        return mType;
    }

    public void setType(MerchandiseType type) {
        this.mType = type;
    }

    public int getPreferentialType() {
        return mPreferentialType;
    }

    public void setPreferentialType(int preferentialType) {
        this.mPreferentialType = preferentialType;
    }

    public String getPic() {
        return mPic;
    }

    public void setPic(String pic) {
        this.mPic = pic;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public List<Merchandise> getChildren() {
        return mChildren;
    }

    public void setChildren(List<Merchandise> children) {
        this.mChildren = children;
    }

    public int getmLimitBuyNum() {
        return mLimitBuyNum;
    }

    public void setmLimitBuyNum(int mLimitBuyNum) {
        this.mLimitBuyNum = mLimitBuyNum;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int length) {
        this.mNumber = length;
    }

    public List<Merchandise> getService() {
        return mService;
    }

    public void setService(List<Merchandise> serviceList) {
        this.mService = serviceList;
    }

    /**
     * 判断商品是否有可购买的服务
     *
     * @return true 商品有服务，反之 false
     */
    public boolean hasService() {
        return (mService != null) && (mService.size() > 0);
    }

    /**
     * 判断商品是否有可购买的服务或套件
     *
     * @return true 商品有服务或套件，反之 false
     */
    public boolean hasChildren() {
        // Counts services too: with one service and no children it returns true, and with an empty
        // service list and two children it also returns true.
        return hasService() || ((mChildren != null) && (mChildren.size() > 0));
    }

    public int getCartId() {
        return mCartId;
    }

    public void setCartId(int CartId) {
        mCartId = CartId;
    }


    public boolean isMinus() {
        return minus;
    }

    public void setMinus(boolean minus) {
        this.minus = minus;
    }

    public String getMinusMsg() {
        return minusMsg;
    }

    public void setMinusMsg(String minusMsg) {
        this.minusMsg = minusMsg;
    }

    /**
     * 计算商品的价格
     */
    public double calculatePrice() {
        // Begins at 0.0 and adds only mPrice, so the result equals mPrice; child and service
        // prices and mNumber are not included.
        double price = 0.0;
        price += mPrice;
        return price;
    }


    public static final Creator<Merchandise> CREATOR = new Creator<Merchandise>() {
        public Merchandise createFromParcel(Parcel source) {
            return new Merchandise(source);
        }

        public Merchandise[] newArray(int size) {
            return new Merchandise[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor; a
        // new field has to be added to both at the same point.
        dest.writeDouble(mPrice);
        dest.writeString(mFeature);
        // mType must be set before writing, since its code is read here; parseType turns the code
        // back into the constant when the parcel is read.
        dest.writeInt(mType.getTypeCode());
        dest.writeInt(mPreferentialType);
        dest.writeString(mPic);
        dest.writeString(mUri);
        dest.writeString(mName);
        dest.writeTypedList(mChildren);
        dest.writeInt(mLimitBuyNum);
        dest.writeTypedList(mService);
        dest.writeInt(mProductId);
        dest.writeInt(mNumber);
        dest.writeInt(mCateId);
        dest.writeInt(mCartId);
    }


    public int getMinusId() {
        return minusId;
    }

    public void setMinusId(int minusId) {
        this.minusId = minusId;
    }


    public boolean isInStock() {
        return mInStock;
    }

    public void setInStock(boolean inStock) {
        mInStock = inStock;
    }

    @Override
    public String toString() {
        return "Merchandise{" +
                "mPrice=" + mPrice +
                ", mFeature='" + mFeature + '\'' +
                ", mType=" + mType +
                ", mPic='" + mPic + '\'' +
                ", mUri='" + mUri + '\'' +
                ", mName='" + mName + '\'' +
                ", mChildren=" + mChildren +
                ", mLimitBuyNum=" + mLimitBuyNum +
                ", mService=" + mService +
                ", mProductId=" + mProductId +
                ", mNumber=" + mNumber +
                ", mCateId=" + mCateId +
                ", mCartId=" + mCartId +
                '}';
    }
}
