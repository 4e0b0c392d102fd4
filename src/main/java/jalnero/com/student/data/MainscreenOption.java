package jalnero.com.student.data;

/**
 * Describes one main screen option, built in a single constructor call with all eight values.
 * There are no setters, so the values can only be read back through the getters. Unlike the other
 * data classes here, it has no Gson annotations.
 */
public class MainscreenOption {
    private String optionmode;
    private String optionname;
    private String iconurl;
    private String redirecturl;
    private String activityname;
    private String gradientstartcolor;
    private String gradientendcolor;
    /**
     * A primitive int, so unlike the string fields it cannot be null and always holds a value once
     * the constructor runs.
     */
    private int offlineicondrawable;

    public MainscreenOption(String optionmode, String optionname, String iconurl, String redirecturl, String activityname, String gradientstartcolor, String gradientendcolor, int offlineicondrawable) {
        this.optionmode = optionmode;
        this.optionname = optionname;
        this.iconurl = iconurl;
        this.redirecturl = redirecturl;
        this.activityname = activityname;
        this.gradientstartcolor = gradientstartcolor;
        this.gradientendcolor = gradientendcolor;
        this.offlineicondrawable = offlineicondrawable;
    }

    public String getOptionmode() {
        return optionmode;
    }

    public String getOptionname() {
        return optionname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getRedirecturl() {
        return redirecturl;
    }

    public String getActivityname() {
        return activityname;
    }

    public String getGradientstartcolor() {
        return gradientstartcolor;
    }

    public String getGradientendcolor() {
        return gradientendcolor;
    }

    public int getOfflineicondrawable() {
        return offlineicondrawable;
    }
}
