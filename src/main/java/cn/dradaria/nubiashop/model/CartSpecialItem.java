/*
 * Mirrors CartItem as a cart line built around a merchandise, with quantity, stock, top, flag and
 * reduction fields, but it starts unselected and keeps the reduction price as an int. Its total is
 * the merchandise's calculated price times the quantity, and equality and hashing rest only on the
 * cart id. Because equals demands the exact same class, an instance never equals a CartItem even
 * when the cart ids match.
 */
package cn.dradaria.nubiashop.model;

/**
 * cart item
 */
public class CartSpecialItem {
	private Merchandise mMerchandise;
	private int mNumber = 1;
	/**
	 * Unlike CartItem, new special items begin unselected.
	 */
	private boolean mSelected = false;
	private int mCartId;
    private boolean isTop;
    private long flag = 0;
    private boolean mInStock;
    private int minusId;
    /**
     * Whole-number reduction price, where CartItem keeps a double.
     */
    private int minusPrice;
    private int costPrice;
	public CartSpecialItem(Merchandise merchandise) {
		mMerchandise = merchandise;
	}

    public int getNumber() {
		return mNumber;
	}
	
	public void setNumber(int number) {
		mNumber = number;
	}

	public Merchandise getMerchandise() {
		return mMerchandise;
	}
	
	public void setMerchandise(Merchandise merchandise) {
		mMerchandise = merchandise;
	}
	
	public boolean isSelected() {
		return mSelected;
	}
	
	public void setSelected(boolean selected) {
		mSelected = selected;
	}
	
	/**
	 * Same derivation as in CartItem: a unit price of 49.5 with number 2 yields 99.0.
	 */
	public double getPrice() {
		return mMerchandise.calculatePrice() * mNumber;
	}

	public int getCartId() {
		return mCartId;
	}

	public void setCartId(int cartId) {
		mCartId = cartId;
	}

	/**
	 * Compares the cart id only, after requiring the exact same class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CartSpecialItem other = (CartSpecialItem) obj;
		if (mCartId != other.getCartId())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return 31 + mCartId;
	}

    public int getMinusId() {
        return minusId;
    }

    public void setMinusId(int minusId) {
        this.minusId = minusId;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public int getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(int costPrice) {
        this.costPrice = costPrice;
    }

    public int getMinusPrice() {
        return minusPrice;
    }

    public void setMinusPrice(int minusPrice) {
        this.minusPrice = minusPrice;
    }

    /**
     * Prints with the CartItem prefix and covers only the cart id, number, merchandise and
     * selection.
     */
    @Override
	public String toString() {
		return "CartItem{" +
				"mCartId=" + mCartId +
				", mNumber=" + mNumber +
				", mMerchandise=" + mMerchandise +
				", mSelected=" + mSelected +
				'}';
	}

	public void setUrl(String uri) {
		mMerchandise.setUri(uri);
	}

	public boolean isInStock() {
		return mInStock;
	}

	public void setInStock(boolean inStock) {
		mInStock = inStock;
	}
}
