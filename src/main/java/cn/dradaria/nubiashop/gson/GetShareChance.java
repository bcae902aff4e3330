/*
 * Read-only share offer: a url, a guesslink and a count of left chances, which reads 0 when unset.
 */
package cn.dradaria.nubiashop.gson;

public class GetShareChance {
    private String url;
    private String guesslink;
    private int leftchance;

    public String getUrl() {
        return url;
    }

    public String getGuesslink() {
        return guesslink;
    }

    public int getLeftchance() {
        return leftchance;
    }
}
