/*
 * Holds one live class record parsed from JSON by Gson, with each field bound to the key in its
 * SerializedName annotation. Besides the plain getters and setters, toggleVisibility changes the
 * visible flag in place, so a caller that reads getVisible after toggling sees the new value.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveClass {
    /**
     * A boxed Integer, so a response without "classesid" leaves this null. It is a different field
     * from the string classid below, and each is read from its own key.
     */
    @SerializedName("classesid")
    @Expose
    private Integer classesid;
    @SerializedName("companyid")
    @Expose
    private Integer companyid;
    @SerializedName("accountid")
    @Expose
    private Integer accountid;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("classesfor")
    @Expose
    private String classesfor;
    @SerializedName("visible")
    @Expose
    private Integer visible;
    @SerializedName("posteddate")
    @Expose
    private String posteddate;
    @SerializedName("photo")
    @Expose
    private String photo;
    /**
     * A String, unlike the numeric classesid, so whatever value the JSON gives is kept as text.
     */
    @SerializedName("classid")
    @Expose
    private String classid;
    /**
     * Both starttime and endtime are Long wrappers, so values beyond int range fit and a missing
     * key leaves null. Nothing here checks that endtime comes after starttime.
     */
    @SerializedName("starttime")
    @Expose
    private Long starttime;
    @SerializedName("endtime")
    @Expose
    private Long endtime;
    @SerializedName("attachment")
    @Expose
    private String attachment;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public Integer getClassesid() {
        return classesid;
    }

    public void setClassesid(Integer classesid) {
        this.classesid = classesid;
    }

    public Integer getCompanyid() {
        return companyid;
    }

    public void setCompanyid(Integer companyid) {
        this.companyid = companyid;
    }

    public Integer getAccountid() {
        return accountid;
    }

    public void setAccountid(Integer accountid) {
        this.accountid = accountid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getClassesfor() {
        return classesfor;
    }

    public void setClassesfor(String classesfor) {
        this.classesfor = classesfor;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public String getPosteddate() {
        return posteddate;
    }

    public void setPosteddate(String posteddate) {
        this.posteddate = posteddate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Long getStarttime() {
        return starttime;
    }

    public void setStarttime(Long starttime) {
        this.starttime = starttime;
    }

    public Long getEndtime() {
        return endtime;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
    /**
     * Tests for 1 rather than 0: a value of 1 becomes 0, and every other value, such as 0 or 2,
     * becomes 1. The comparison unboxes the Integer, so a null visible throws
     * NullPointerException.
     */
    public void toggleVisibility() {
        if(this.visible ==1) {
            this.visible =0;
        } else {
            this.visible =1;
        }
    }
}
