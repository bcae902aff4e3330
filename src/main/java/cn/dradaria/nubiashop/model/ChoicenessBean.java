/*
 * Represents one featured-content slot with a title, image, link, placement type, sort order and a
 * start and end time, and moves it between a database row and the web screen. fillCursor and
 * buildContentValue use the same seven column names, with mPosition stored under the type column,
 * while the id field is neither read nor written there, so it does not survive a round trip
 * through the database. The two showDetail methods open the link in WebActivity, one with a title
 * and one without.
 */
package cn.dradaria.nubiashop.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;

public class ChoicenessBean {
    /**
     * Values for mPosition, stored in the type column: 0 through 4 name the show, slide and three
     * recommendation placements.
     */
    public static final int SHOW = 0;
    public static final int SLIDE = 1;
    public static final int RECOMMEND_LEFT = 2;
    public static final int RECOMMEND_RIGHT_TOP = 3;
    public static final int RECOMMEND_RIGHT_BOTTOM = 4;

    private String id;
    private String mTitle;
    private String mImage;
    private String mLink;
    private int mPosition;
    private int mSortNum;
    private long mStartTime;
    private long mEndTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getSortNum() {
        return mSortNum;
    }

    public void setSortNum(int sortNum) {
        mSortNum = sortNum;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * Opens the link without checking it, passing the product-detail string as the title.
     */
    public void showDetail(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", context.getString(R.string.product_detail));
        intent.putExtra("load_url", getLink());
        context.startActivity(intent);
    }

    public void showDetailNoTitle(Context context) {
        if (getLink().startsWith("https://") || getLink().startsWith("http://")) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("load_url", getLink());
            context.startActivity(intent);
        }

    }

    /**
     * Expects the cursor positioned on a row that has all seven columns; each value is fetched
     * after looking up its column index by name, and id is left unset.
     */
    public static ChoicenessBean fillCursor(Cursor cursor){
        ChoicenessBean bean = new ChoicenessBean();
        bean.setEndTime(cursor.getLong(cursor.getColumnIndex("endtime")));
        bean.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
        bean.setSortNum(cursor.getInt(cursor.getColumnIndex("sortnum")));
        bean.setPosition(cursor.getInt(cursor.getColumnIndex("type")));
        bean.setImage(cursor.getString(cursor.getColumnIndex("image")));
        bean.setLink(cursor.getString(cursor.getColumnIndex("link")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return bean;
    }

    /**
     * Builds a row with the same keys fillCursor reads, so a bean written here reads back with the
     * same seven values; id is left out.
     */
    public ContentValues buildContentValue(){
        ContentValues value = new ContentValues();
        value.put("endtime", mEndTime);
        value.put("image", mImage);
        value.put("link", mLink);
        value.put("sortnum", mSortNum);
        value.put("starttime", mStartTime);
        value.put("title", mTitle);
        value.put("type", mPosition);
        return value;
    }

    @Override
    public String toString() {
        return "ChoicenessBean{" +
                "title='" + mTitle + '\'' +
                ", image='" + mImage + '\'' +
                ", link='" + mLink + '\'' +
                ", position=" + mPosition +
                ", sortNum=" + mSortNum +
                ", startTime=" + mStartTime +
                ", endTime=" + mEndTime +
                '}';
    }
}
