package cn.dradaria.nubiashop.gson;

/**
 * Holds two ints, a cart count and an unread number, each 0 until set.
 */
public class CartCount {
	
	private int count;
	
	private int unreadnumber;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getUnreadnumber() {
		return unreadnumber;
	}

	public void setUnreadnumber(int unreadnumber) {
		this.unreadnumber = unreadnumber;
	}
	
	
}
