package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds one message record parsed from JSON by Gson, with each field tied to the key named in its
 * SerializedName annotation. The getters and setters pass values through unchanged, and no date or
 * text formatting happens here.
 */
public class Message {
    @SerializedName("msgid")
    @Expose
    private Integer msgid;
    @SerializedName("msgheading")
    @Expose
    private String msgheading;
    @SerializedName("msgbody")
    @Expose
    private String msgbody;
    @SerializedName("msgtype")
    @Expose
    private String msgtype;
    /**
     * Kept as the raw string from JSON; it is never parsed into a date here.
     */
    @SerializedName("entrydate")
    @Expose
    private String entrydate;
    @SerializedName("postedby")
    @Expose
    private String postedby;
    /**
     * A missing or null "attachment" key leaves this null, so callers should check it before use.
     */
    @SerializedName("attachment")
    @Expose
    private String attachment;
    /**
     * A boxed Integer read straight from JSON. Nothing here limits it to particular values, and a
     * missing key leaves it null.
     */
    @SerializedName("commentstatus")
    @Expose
    private Integer commentstatus;
    /**
     * The comment count as sent in the response. It is not recomputed here, and setting it does
     * not change any other field.
     */
    @SerializedName("countcomment")
    @Expose
    private Integer countcomment;

    public Integer getMsgid() {
        return msgid;
    }
    public void setMsgid(Integer msgid) {
        this.msgid = msgid;
    }
    public String getMsgheading() {
        return msgheading;
    }
    public void setMsgheading(String msgheading) {
        this.msgheading = msgheading;
    }
    public String getMsgbody() {
        return msgbody;
    }
    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }
    public String getMsgtype() {
        return msgtype;
    }
    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }
    public String getEntrydate() {
        return entrydate;
    }
    public void setEntrydate(String entrydate) {
        this.entrydate = entrydate;
    }
    public String getPostedby() {
        return postedby;
    }
    public void setPostedby(String postedby) {
        this.postedby = postedby;
    }
    public String getAttachment() {
        return attachment;
    }
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public Integer getCommentstatus() {
        return commentstatus;
    }

    public void setCommentstatus(Integer commentstatus) {
        this.commentstatus = commentstatus;
    }

    public Integer getCountcomment() {
        return countcomment;
    }

    public void setCountcomment(Integer countcomment) {
        this.countcomment = countcomment;
    }
}
