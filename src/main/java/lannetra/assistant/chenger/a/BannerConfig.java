/*
 * Holds the banner settings in private fields with getters and no setters, so values reach it only
 * by deserialization, as in Api.getBanner. Keys absent from the JSON leave false, 0 or null. The
 * tests show timerClose as the countdown's starting number and timerAutoClose as the delay before
 * the gallery opens on its own.
 */
package lannetra.assistant.chenger.a;

/**
 * The banner server's config, read by Gson from JSON keys named as these fields.
 */
public class BannerConfig {

    private boolean visible;
    private String image;
    private String url;
    private String webview;
    private boolean timer;
    private int timerClose;
    private int timerAutoClose;
    private String timerImg;

    public boolean isVisible() {
        return visible;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getWebview() {
        return webview;
    }

    public boolean isTimer() {
        return timer;
    }

    public int getTimerClose() {
        return timerClose;
    }

    public int getTimerAutoClose() {
        return timerAutoClose;
    }

    public String getTimerImg() {
        return timerImg;
    }
}
