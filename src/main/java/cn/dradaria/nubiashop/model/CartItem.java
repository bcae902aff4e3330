/*
 * Holds one cart line: a merchandise reference plus quantity, selection, stock, top, flag and
 * reduction data set by callers. The line total is worked out on demand from the merchandise's
 * calculated price times the quantity, and the URL setter writes through to the merchandise, so
 * both need a non-null merchandise. Equality and hashing rest only on the cart id, so two items
 * with the same cart id match even when quantity, selection or merchandise differ.
 */
package cn.dradaria.nubiashop.model;

/**
 * cart item
 */
public class CartItem {
	private Merchandise mMerchandise;
	/**
	 * Starts at 1, so a new item counts as a single unit until setNumber is called; later values
	 * are stored without any range check.
	 */
	private int mNumber = 1;
	/**
	 * New items begin selected.
	 */
	private boolean mSelected = true;
	private int mCartId;
    private boolean isTop;
    private long flag = 0;
    private int preferentialType;
    private boolean mInStock;
    private int minusId;
    private double minusPrice;
    /**
     * Text of the reduction rule, kept alongside minusId and minusPrice; nothing in this class
     * reads it.
     */
    private String minusRule;
    private int costPrice;
	public CartItem(Merchandise merchandise) {
		mMerchandise = merchandise;
	}

    public String getMinusRule() {
        return minusRule;
    }

    public void setMinusRule(String minusRule) {
        this.minusRule = minusRule;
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
	 * Multiplies the merchandise's calculated unit price by the quantity at call time, so it
	 * follows later changes to either; a unit price of 199.0 and a number of 3 give 597.0.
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

    public int getPreferentialType() {
        return preferentialType;
    }

    public void setPreferentialType(int preferentialType) {
        this.preferentialType = preferentialType;
    }

    /**
     * Matches only objects of exactly this class with the same cart id; every other field is
     * ignored.
     */
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CartItem other = (CartItem) obj;
		if (mCartId != other.getCartId())
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Built from the cart id alone so it agrees with equals; cart id 5 gives 36.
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

    public double getMinusPrice() {
        return minusPrice;
    }

    public void setMinusPrice(double minusPrice) {
        this.minusPrice = minusPrice;
    }

    /**
     * Prints only the cart id, number, merchandise and selection.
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

	/**
	 * Writes straight into the merchandise object, so anything else holding the same merchandise
	 * sees the new URI.
	 */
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
