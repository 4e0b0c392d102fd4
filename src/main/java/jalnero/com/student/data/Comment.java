/*
 * Carries one comment that Gson reads from JSON. Each field is filled from the key named in its
 * SerializedName annotation, and the class offers only getters, so values come only from
 * deserialisation.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("accounttype")
    @Expose
    private String accounttype;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Stays null when the JSON has no attachment key, because Gson leaves absent fields unset.
     */
    @SerializedName("attachment")
    @Expose
    private String attachment;

    public String getAccountname() {
        return accountname;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public String getComment() {
        return comment;
    }

    public String getTime() {
        return time;
    }

    public String getAttachment() {
        return attachment;
    }
}
