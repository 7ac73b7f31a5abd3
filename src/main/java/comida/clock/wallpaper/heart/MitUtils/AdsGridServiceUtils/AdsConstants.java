/*
 * Shared request names for the ad endpoint: the script path, the form field keys, the ad type
 * codes sent in the adtype field, and the form content type that every ads request declares.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

public class AdsConstants {

    public static final String GET_AD_SCRIPT = "getad.php";
    public static final String PARAM_PACKAGE_NAME = "packagename";
    public static final String PARAM_AD_TYPE = "adtype";
    public static final String AD_TYPE_ONE = "1";
    public static final String AD_TYPE_THREE = "3";
    public static final String AD_TYPE_FOUR = "4";
    public static final String AD_TYPE_FIVE = "5";
    /**
     * Ad type codes are sent as strings in the form body, not as numbers.
     */
    public static final String AD_TYPE_SIX = "6";

    public static final String PARAM_FROM_PACKAGE_NAME = "frompackagename";
    public static final String PARAM_CLICKED_PACKAGE_NAME = "clickedpackagename";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
}
