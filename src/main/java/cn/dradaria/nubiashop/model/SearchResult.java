/*
 * Represents one search hit that Gson can fill, that travels between components as a Parcelable,
 * and that opens a product detail page. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order, and the nested SalePoint and BlackImageIcon follow the
 * same rule for their own fields. Equality and hashing use product_id only. showDetail launches
 * the detail screen with visit_url and then reports the hit through reportSearch.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.MemberPrice;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class SearchResult implements Parcelable, Serializable {

    /**
     * With Gson's default naming these snake_case field names are the JSON keys; only salePoint is
     * remapped, from sale_point.
     */
    private int product_id;
    private String product_name;
    private String visit_url;
    private String image;
    private double price;
    private long spec_id;
    private String product_point;
    private double original_price;
    private String member_price;
    /**
     * memberPrice is neither written by writeToParcel nor read by the Parcel constructor, so an
     * instance rebuilt from a parcel has it null while member_price survives.
     */
    private MemberPrice memberPrice;

    /**
     * Starts as an empty SalePoint, so getSalePoint().getBlackImageIcon() yields an object with
     * empty text and color until something replaces it.
     */
    @SerializedName("sale_point")
    private SalePoint salePoint = new SalePoint();

    public SearchResult() {
    }

    /**
     * Reads in writeToParcel's order: id, name, url, image, price, spec_id, product_point,
     * original_price, member_price, then salePoint; reordering a field on one side only shifts
     * every later read onto the wrong data.
     */
    public SearchResult(Parcel in) {
        product_id = in.readInt();
        product_name = in.readString();
        visit_url = in.readString();
        image = in.readString();
        price = in.readDouble();
        spec_id = in.readLong();
        product_point = in.readString();
        original_price = in.readDouble();
        member_price = in.readString();
        // Passes SalePoint's class loader so the nested type's CREATOR can be found while
        // unmarshalling.
        salePoint = in.readParcelable(SalePoint.class.getClassLoader());
    }

    /**
     * Accessor names differ from the JSON-facing fields: id is product_id, name is product_name,
     * url is visit_url and pic is image.
     */
    public int getId() {
        return product_id;
    }

    public void setId(int product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return product_name;
    }

    public void setName(String product_name) {
        this.product_name = product_name;
    }

    public String getUrl() {
        return visit_url;
    }

    public void setUrl(String visit_url) {
        this.visit_url = visit_url;
    }

    public String getPic() {
        return image;
    }

    public void setPic(String image) {
        this.image = image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getSpecId() {
        return spec_id;
    }

    public void setSpecId(long spec_id) {
        this.spec_id = spec_id;
    }

    public String getProductPoint() {
        return product_point;
    }

    public void setProductPoint(String product_point) {
        this.product_point = product_point;
    }

    public double getOriginalPrice() {
        return original_price;
    }

    public void setOriginalPrice(double original_price) {
        this.original_price = original_price;
    }

    public String getMember_price() {
        return member_price;
    }

    public void setMember_price(String member_price) {
        this.member_price = member_price;
    }

    public MemberPrice getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(MemberPrice memberPrice) {
        this.memberPrice = memberPrice;
    }

    public SalePoint getSalePoint() {
        return salePoint;
    }

    public void setSalePoint(SalePoint salePoint) {
        this.salePoint = salePoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(product_id);
        dest.writeString(product_name);
        dest.writeString(visit_url);
        dest.writeString(image);
        dest.writeDouble(price);
        dest.writeLong(spec_id);
        dest.writeString(product_point);
        dest.writeDouble(original_price);
        dest.writeString(member_price);
        // Passes flags through to the nested object, which writes its BlackImageIcon the same way.
        dest.writeParcelable(salePoint, flags);
    }

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses instanceof, so a subclass with the same product_id counts as equal, unlike Region's
        // exact-class test.
        if (null == obj || !(obj instanceof SearchResult)) {
            return false;
        }

        SearchResult other = (SearchResult) obj;
        if (product_id != other.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Yields 31 + product_id, for example 131 for id 100, consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + (product_id);
        return result;
    }

    /**
     * Resolves the title from the caller's context resources, passes visit_url as load_url to
     * ProductDetailActivity, then reports using the keyword held in NetworkUtils at the moment of
     * the call.
     */
    public void showDetail(Context context) {

        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("title",
                context.getResources().getString(R.string.product_detail));
        intent.putExtra("load_url", visit_url);
        context.startActivity(intent);
        // The shared keyword is read here, before reportSearch can seed it from product_name.
        reportSearch(context, NetworkUtils.searchKeyword);
    }
    /**
     * Sends product_name as "search" and the passed lastSearch as "search_name". When
     * NetworkUtils.searchKeyword is empty it is seeded with product_name, but this call still reports
     * the value passed in.
     */
    public void reportSearch(Context context, String lastSearch) {
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("search", product_name);
        if (TextUtils.isEmpty(NetworkUtils.searchKeyword)){
            NetworkUtils.searchKeyword = product_name;
        }
        value.put("search_name", lastSearch);
        StatisticsEvent.statisticesOnEvent(context, "search", value);
    }


    /**
     * Includes only id, name, url, pic and price; spec_id, points, the original and member prices
     * and salePoint are left out.
     */
    @Override
    public String toString() {
        return "SearchResult{" +
                "id=" + product_id +
                ", name='" + product_name + '\'' +
                ", url='" + visit_url + '\'' +
                ", pic='" + image + '\'' +
                ", price=" + price +
                '}';
    }

    /**
     * Wraps one nested icon under the JSON key block_image_icon; the field defaults to an empty
     * BlackImageIcon and is parceled as a single nested Parcelable.
     */
    public static class SalePoint implements Parcelable, Serializable {

        @SerializedName("block_image_icon")
        private BlackImageIcon blackImageIcon = new BlackImageIcon();

        public SalePoint() {
        }

        public SalePoint(Parcel in) {
            // Reading back with BlackImageIcon's class loader matches the single writeParcelable
            // call in writeToParcel.
            blackImageIcon = in.readParcelable(BlackImageIcon.class.getClassLoader());
        }

        public BlackImageIcon getBlackImageIcon() {
            return blackImageIcon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(blackImageIcon, flags);
        }

        /**
         * The Parcelable framework finds this field by its exact name CREATOR, so it must stay
         * public static.
         */
        public static final Parcelable.Creator<SalePoint> CREATOR = new Parcelable
                .Creator<SalePoint>() {
            @Override
            public SalePoint createFromParcel(Parcel source) {
                return new SalePoint(source);
            }

            @Override
            public SalePoint[] newArray(int size) {
                return new SalePoint[size];
            }
        };
    }

    /**
     * Holds a text and a color string, both defaulting to empty; the Parcel constructor reads text
     * then color, matching writeToParcel's order.
     */
    public static class BlackImageIcon implements Parcelable, Serializable {

        private String text = "";
        private String color = "";

        public BlackImageIcon() {
        }

        public BlackImageIcon(Parcel in) {
            text = in.readString();
            color = in.readString();
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(color);
        }

        public static final Parcelable.Creator<BlackImageIcon> CREATOR = new Parcelable
                .Creator<BlackImageIcon>() {
            @Override
            public BlackImageIcon createFromParcel(Parcel source) {
                return new BlackImageIcon(source);
            }

            @Override
            public BlackImageIcon[] newArray(int size) {
                return new BlackImageIcon[size];
            }
        };
    }
}
