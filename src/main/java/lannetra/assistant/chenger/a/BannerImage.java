package lannetra.assistant.chenger.a;

/**
 * One gallery page: the URL its image loads from and the asset path it saves from.
 */
public class BannerImage {

    private String imageUrl;
    /**
     * Holds the asset path, e.g. photos/sun.png, not a web link.
     */
    private String linkUrl;
    /**
     * Starts empty rather than null, and no setter here changes it.
     */
    private String count = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getCount() {
        return count;
    }
}
