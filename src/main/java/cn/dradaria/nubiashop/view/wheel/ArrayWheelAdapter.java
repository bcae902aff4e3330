package cn.dradaria.nubiashop.view.wheel;

public class ArrayWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_LENGTH = -1;

    // items
    protected T[] items;
    // length
    protected int length;

    /**
     * Constructor
     * 
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    /**
     * Constructor
     * 
     * @param items the items
     */
    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    /**
     * Gets an item's text, cut to seven characters plus "..." when longer
     * 
     * @return the item text or null if index is out of range
     */
    @Override
    public String getItem(int index) {
        String s = null;
        if (index >= 0 && index < items.length) {
            s = items[index].toString();
            if (s.length() > 7) {
                s = s.substring(0, 7) + "...";
            }
        }
        return s;
    }

    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
