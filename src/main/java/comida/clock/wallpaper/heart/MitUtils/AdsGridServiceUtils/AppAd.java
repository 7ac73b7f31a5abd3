/*
 * Plain holder for one promoted app: display name, package name and icon URL, each defaulting to
 * an empty string.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AppAd {
    String appName = "";
    String packageName = "";
    String iconUrl = "";
    /**
     * Process-wide list; AdsLoader and TrendingAppActivity replace it with their own ads list
     * while parsing, so the latest parse determines its contents.
     */
    public static ArrayList<AppAd> ads = new ArrayList<AppAd>();

    public static ArrayList<AppAd> getAds() {
        return ads;
    }

    public static void setAds(ArrayList<AppAd> ads) {
        AppAd.ads = ads;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String app_name) {
        appName = app_name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String package_name) {
        packageName = package_name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String app_icon) {
        iconUrl = app_icon;
    }
}
