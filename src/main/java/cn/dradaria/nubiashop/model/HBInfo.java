/*
 * Holds a selection flag together with an int issue, an int mechant_rate and a double rate, all
 * exposed through plain accessors with no checks.
 */
package cn.dradaria.nubiashop.model;

public class HBInfo {
    private boolean select;
    private int issue;
    /**
     * mechant_rate is an int while rate is a double, so the two need conversion before they can be
     * compared or combined.
     */
    private int mechant_rate;
    private double rate;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getIssue() {
        return issue;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

    public int getMechant_rate() {
        return mechant_rate;
    }

    public void setMechant_rate(int mechant_rate) {
        this.mechant_rate = mechant_rate;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
