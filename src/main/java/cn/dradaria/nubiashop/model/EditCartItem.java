/*
 * Wraps a CartItem while its quantity is being edited. The constructor copies the item's number
 * into a separate counter, and the increase and decrease methods change only that counter.
 * updataOriginCartItemNum writes the counter back to the item, while resetSelectedNum discards the
 * change. Equality and hashing use only the cart id, so two wrappers of the same cart entry are
 * equal whatever their selected numbers.
 */
package cn.dradaria.nubiashop.model;

import java.util.concurrent.atomic.AtomicInteger;

public class EditCartItem {

    private CartItem mOrginCartItem;

    private AtomicInteger mSelectedNumber;
    private boolean bSelected;

    /**
     * Requires a non-null cartItem, since its number is read straight away.
     */
    public EditCartItem(CartItem cartItem) {
        mOrginCartItem = cartItem;
        mSelectedNumber = new AtomicInteger(cartItem.getNumber());
    }

    public CartItem getOriginCartItem() {
        return mOrginCartItem;
    }

    public int getSelectedNumber() {
        return mSelectedNumber.get();
    }

    public void updataOriginCartItemNum() {
        mOrginCartItem.setNumber(mSelectedNumber.get());
    }

    public void resetSelectedNum() {
        mSelectedNumber.set(mOrginCartItem.getNumber());
    }


    /**
     * increasable always returns true here, so each call adds one with no upper bound.
     */
    public synchronized int increaseNumber() {
        if (!increasable()) {
            return mSelectedNumber.get();
        }
        mSelectedNumber.set(mSelectedNumber.get() + 1);
        return mSelectedNumber.get();
    }

    /**
     * Stops at 1: from 2 one call gives 1, and further calls keep returning 1 because decreasable
     * is then false.
     */
    public synchronized int decreaseNumber() {
        if (!decreasable()) {
            return mSelectedNumber.get();
        }
        mSelectedNumber.set(mSelectedNumber.get() - 1);
        return mSelectedNumber.get();
    }


    public boolean increasable() {
        return true;
    }

    public boolean decreasable() {
        return (mSelectedNumber.get() > 1);
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EditCartItem editCartItem = (EditCartItem) o;

        return mOrginCartItem.getCartId() == editCartItem.getOriginCartItem().getCartId();
    }

    @Override
    public int hashCode() {
        return 31 + mOrginCartItem.getCartId();
    }
}
