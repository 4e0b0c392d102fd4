/*
 * Holds one banner record that Gson reads from JSON, mapping each field to the key in its
 * SerializedName annotation. Expose marks the fields for a Gson instance built to skip unannotated
 * ones. Apart from the plain accessors, the only logic is toggleVisibility, which flips the
 * visible flag in place and so changes what later getVisible calls return.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {
    @SerializedName("bannerid")
    @Expose
    private Integer bannerid;
    @SerializedName("companyid")
    @Expose
    private Integer companyid;
    @SerializedName("accountid")
    @Expose
    private Integer accountid;
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Stored as a boxed Integer read straight from JSON, so it may hold null or any number, not
     * just 0 and 1.
     */
    @SerializedName("visible")
    @Expose
    private Integer visible;
    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("datexpiry")
    @Expose
    private String datexpiry;
    @SerializedName("postdate")
    @Expose
    private String postdate;
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("classesfor")
    @Expose
    private String classesfor;

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public Integer getBannerid() {
        return bannerid;
    }
    public void setBannerid(Integer bannerid) {
        this.bannerid = bannerid;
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
    public String getHeading() {
        return heading;
    }
    public void setHeading(String heading) {
        this.heading = heading;
    }
    public String getAttachment() {
        return attachment;
    }
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public Integer getVisible() {
        return visible;
    }
    public void setVisible(Integer visible) {
        this.visible = visible;
    }
    public String getDatexpiry() {
        return datexpiry;
    }
    public void setDatexpiry(String datexpiry) {
        this.datexpiry = datexpiry;
    }
    public String getPostdate() {
        return postdate;
    }
    public void setPostdate(String postdate) {
        this.postdate = postdate;
    }

    public void setClassesfor(String classesfor) {
        this.classesfor = classesfor;
    }

    public String getClassesfor() {
        return classesfor;
    }

    /**
     * Flips visible between 0 and 1: a value of 0 becomes 1, and any other value, such as 2,
     * becomes 0. The comparison with 0 unboxes the Integer, so calling this while visible is null
     * throws NullPointerException.
     */
    public void toggleVisibility() {
        if(this.visible==0) {
            this.visible =1;
        } else {
            this.visible=0;
        }

    }
}
