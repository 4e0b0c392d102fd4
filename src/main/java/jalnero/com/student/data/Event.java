/*
 * Holds one event as Gson fills it from JSON keys heading, description, eventdate and imageurl.
 * With no setters or constructor, a field stays null unless the JSON supplies it, and the date is
 * kept as a plain string.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Event {
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("eventdate")
    @Expose
    private String eventdate;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getEventdate() {
        return eventdate;
    }

    public String getImageurl() {
        return imageurl;
    }
}
