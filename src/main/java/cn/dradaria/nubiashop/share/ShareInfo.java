/*
 * A plain holder for one share: the page link, its title, text and image, filled by the
 * constructor and read by ShareHelper for each channel. The product id and platform are not set by
 * the constructor and stay 0 and null until their setters run. setUrl swaps the link after
 * construction.
 */
package cn.dradaria.nubiashop.share;

/**
 * What is shared: a web page with its title, image and text.
 */
public class ShareInfo {

    /**
     * Public, and read directly by ShareHelper rather than through a getter.
     */
    public String title;

    /**
     * Only the QQ share reads this, as its imageUrl parameter.
     */
    private String imageUrl;

    private String content;

    private String targetUrl;

    private int productId;

    private String sharePlatform;

    public ShareInfo(String title, String imageUrl, String content, String targetUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return targetUrl;
    }

    public void setUrl(String url) {
        this.targetUrl = url;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }
}
