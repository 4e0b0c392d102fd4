package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feevoucher {
    @SerializedName("voucherid")
    @Expose
    private String voucherid;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("months")
    @Expose
    private String months;
    @SerializedName("oldbalance")
    @Expose
    private String oldbalance;
    @SerializedName("latefees")
    @Expose
    private String latefees;
    @SerializedName("totalamt")
    @Expose
    private String totalamt;
    @SerializedName("concessionamt")
    @Expose
    private String concessionamt;
    @SerializedName("netfees")
    @Expose
    private String netfees;
    @SerializedName("receiptamt")
    @Expose
    private String receiptamt;
    @SerializedName("balanceamt")
    @Expose
    private String balanceamt;


    /**
     *
     * @return The voucherid
     */
    public String getVoucherid() {
        return voucherid;
    }

    /**
     *
     * @param voucherid
     * The voucherid
     */
    public void setVoucherid(String voucherid) {
        this.voucherid = voucherid;
    }

    /**
     *
     * @return The date
     */
    public String getDate() {
        return date;
    }

    /**
     *
     * @param date
     * The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     *
     * @return The months
     */
    public String getMonths() {
        return months;
    }

    /**
     *
     * @param months
     * The months
     */
    public void setMonths(String months) {
        this.months = months;
    }

    /**
     *
     * @return The oldbalance
     */
    public String getOldbalance() {
        return oldbalance;
    }

    /**
     *
     * @param oldbalance
     * The oldbalance
     */
    public void setOldbalance(String oldbalance) {
        this.oldbalance = oldbalance;
    }

    /**
     *
     * @return The latefees
     */
    public String getLatefees() {
        return latefees;
    }

    /**
     *
     * @param latefees
     * The latefees
     */
    public void setLatefees(String latefees) {
        this.latefees = latefees;
    }

    /**
     *
     * @return The totalamt
     */
    public String getTotalamt() {
        return totalamt;
    }

    /**
     *
     * @param totalamt
     * The totalamt
     */
    public void setTotalamt(String totalamt) {
        this.totalamt = totalamt;
    }

    /**
     *
     * @return The concessionamt
     */
    public String getConcessionamt() {
        return concessionamt;
    }

    /**
     *
     * @param concessionamt
     * The concessionamt
     */
    public void setConcessionamt(String concessionamt) {
        this.concessionamt = concessionamt;
    }

    /**
     *
     * @return The netfees
     */
    public String getNetfees() {
        return netfees;
    }

    /**
     *
     * @param netfees
     * The netfees
     */
    public void setNetfees(String netfees) {
        this.netfees = netfees;
    }

    /**
     *
     * @return The receiptamt
     */
    public String getReceiptamt() {
        return receiptamt;
    }

    /**
     *
     * @param receiptamt
     * The receiptamt
     */
    public void setReceiptamt(String receiptamt) {
        this.receiptamt = receiptamt;
    }

    /**
     *
     * @return The balanceamt
     */
    public String getBalanceamt() {
        return balanceamt;
    }

    /**
     *
     * @param balanceamt
     * The balanceamt
     */
    public void setBalanceamt(String balanceamt) {
        this.balanceamt = balanceamt;
    }

}
