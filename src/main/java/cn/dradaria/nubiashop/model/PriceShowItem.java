/*
 * Price-list row that can cross activity or process boundaries as a Parcelable. The private
 * constructor reads title, name, prefix and value in the order writeToParcel writes them, and
 * CREATOR sends every unparcel through that constructor.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of an order's price list: a title and its amount.
 */
public class PriceShowItem implements Parcelable {
    private String title;
    private String name;
    private String prefix;
    /**
     * Boxed Float so it can be null; writeValue and readValue carry the null through a parcel.
     */
    private Float value;

    public PriceShowItem() {
    }

    /**
     * Reads must follow writeToParcel's order; a new field has to go at the same position in both.
     */
    private PriceShowItem(Parcel in) {
        title = in.readString();
        name = in.readString();
        prefix = in.readString();
        value = (Float) in.readValue(Float.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /** The amount as it is shown: the prefix, then the value with two decimals. */
    public String getValue() {
        // Example: prefix "-" and value 12.5 give "-12.50"; null prefix and null value give
        // "0.00". Format uses the default locale, so the decimal mark may not be a dot.
        return (prefix == null ? "" : prefix) + String.format("%.2f", value == null ? 0f : value);
    }

    public void setValue(Float value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(prefix);
        dest.writeValue(value);
    }

    public static final Creator<PriceShowItem> CREATOR = new Creator<PriceShowItem>() {
        @Override
        public PriceShowItem createFromParcel(Parcel in) {
            return new PriceShowItem(in);
        }

        @Override
        public PriceShowItem[] newArray(int size) {
            return new PriceShowItem[size];
        }
    };
}
