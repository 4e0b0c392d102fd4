/*
 * Holds one album record parsed from JSON by Gson, with each field filled from the JSON key named
 * in its SerializedName annotation. The getters and setters only read and write those fields, with
 * no checks.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Album {
    /**
     * This is a boxed Integer rather than an int, so a response that omits "albumid" leaves it
     * null instead of zero. Callers that unbox it must handle that case.
     */
    @SerializedName("albumid")
    @Expose
    private Integer albumid;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("postedby")
    @Expose
    private String postedby;
    @SerializedName("dateposted")
    @Expose
    private String dateposted;
    @SerializedName("creatorid")
    @Expose
    private Integer creatorid;

    public Integer getAlbumid() {
        return albumid;
    }

    public void setAlbumid(Integer albumid) {
        this.albumid = albumid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getPostedby() {
        return postedby;
    }

    public void setPostedby(String postedby) {
        this.postedby = postedby;
    }

    public String getDateposted() {
        return dateposted;
    }

    public void setDateposted(String dateposted) {
        this.dateposted = dateposted;
    }

    public Integer getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(Integer creatorid) {
        this.creatorid = creatorid;
    }
}
