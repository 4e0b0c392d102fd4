/*
 * Holds one bus record parsed from JSON by Gson, with each field bound to the JSON key in its
 * SerializedName annotation. The accessors only read and write the fields, without validation or
 * formatting.
 */
package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Businfo {
    /**
     * A boxed Integer, so a missing "busid" key stays null rather than becoming 0.
     */
    @SerializedName("busid")
    @Expose
    private Integer busid;
    /**
     * The bus number and the registration number are separate string fields read from separate
     * JSON keys; neither is derived from the other.
     */
    @SerializedName("busno")
    @Expose
    private String busno;
    @SerializedName("busregnno")
    @Expose
    private String busregnno;
    @SerializedName("drivername")
    @Expose
    private String drivername;
    /**
     * Phone numbers are kept as strings exactly as received, which keeps leading zeros or plus
     * signs that a numeric type would lose.
     */
    @SerializedName("drivermobile")
    @Expose
    private String drivermobile;
    @SerializedName("conductorname")
    @Expose
    private String conductorname;
    @SerializedName("conductormobile")
    @Expose
    private String conductormobile;

    public Integer getBusid() {
        return busid;
    }

    public void setBusid(Integer busid) {
        this.busid = busid;
    }

    public String getBusno() {
        return busno;
    }

    public void setBusno(String busno) {
        this.busno = busno;
    }

    public String getBusregnno() {
        return busregnno;
    }

    public void setBusregnno(String busregnno) {
        this.busregnno = busregnno;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getDrivermobile() {
        return drivermobile;
    }

    public void setDrivermobile(String drivermobile) {
        this.drivermobile = drivermobile;
    }

    public String getConductorname() {
        return conductorname;
    }

    public void setConductorname(String conductorname) {
        this.conductorname = conductorname;
    }

    public String getConductormobile() {
        return conductormobile;
    }

    public void setConductormobile(String conductormobile) {
        this.conductormobile = conductormobile;
    }
}
