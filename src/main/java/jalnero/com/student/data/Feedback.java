package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feedback {
	@SerializedName("feedbackid")
	@Expose
	private Integer feedbackid;
	@SerializedName("postedbyid")
	@Expose
	private Integer postedbyid;
	@SerializedName("postedby")
	@Expose
	private String postedby;
	@SerializedName("apptype")
	@Expose
	private String apptype;
	@SerializedName("subject")
	@Expose
	private String subject;
	@SerializedName("description")
	@Expose
	private String description;
	@SerializedName("dateposted")
	@Expose
	private String dateposted;

	/**
	 * 
	 * @return The feedbackid
	 */
	public Integer getFeedbackid() {
		return feedbackid;
	}

	/**
	 * 
	 * @param feedbackid
	 *            The feedbackid
	 */
	public void setFeedbackid(Integer feedbackid) {
		this.feedbackid = feedbackid;
	}

	/**
	 * 
	 * @return The postedbyid
	 */
	public Integer getPostedbyid() {
		return postedbyid;
	}

	/**
	 * 
	 * @param postedbyid
	 *            The postedbyid
	 */
	public void setPostedbyid(Integer postedbyid) {
		this.postedbyid = postedbyid;
	}

	/**
	 * 
	 * @return The postedby
	 */
	public String getPostedby() {
		return postedby;
	}

	/**
	 * 
	 * @param postedby
	 *            The postedby
	 */
	public void setPostedby(String postedby) {
		this.postedby = postedby;
	}

	/**
	 * 
	 * @return The apptype
	 */
	public String getApptype() {
		return apptype;
	}

	/**
	 * 
	 * @param apptype
	 *            The apptype
	 */
	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	/**
	 * 
	 * @return The subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * 
	 * @param subject
	 *            The subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 
	 * @return The description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @param description
	 *            The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 
	 * @return The dateposted
	 */
	public String getDateposted() {
		return dateposted;
	}

	/**
	 * 
	 * @param dateposted
	 *            The dateposted
	 */
	public void setDateposted(String dateposted) {
		this.dateposted = dateposted;
	}

}
