/*
 * Read-only record that Gson fills from one JSON item with keys docsid, title, posteddate,
 * attachment, type, commentstatus and countcomment. The numeric fields are boxed Integers, so a
 * key missing from the JSON leaves them null, and a caller that unboxes them must check first.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineClassDoc {
    @SerializedName("docsid")
    @Expose
    private Integer docsid;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("posteddate")
    @Expose
    private String posteddate;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("commentstatus")
    @Expose
    private Integer commentstatus;
    @SerializedName("countcomment")
    @Expose
    private Integer countcomment;

    public Integer getDocsid() {
        return docsid;
    }

    public String getTitle() {
        return title;
    }

    public String getPosteddate() {
        return posteddate;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getType() {
        return type;
    }

    public Integer getCommentstatus() {
        return commentstatus;
    }

    public Integer getCountcomment() {
        return countcomment;
    }
}
