package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quiz {
	@SerializedName("quizid")
	@Expose
	private Integer quizid;
	@SerializedName("postedby")
	@Expose
	private String postedby;
	@SerializedName("type")
	@Expose
	private String type;
	@SerializedName("subject")
	@Expose
	private String subject;
	@SerializedName("dateposted")
	@Expose
	private String dateposted;

	/**
	 * 
	 * @return The quizid
	 */
	public Integer getQuizid() {
		return quizid;
	}

	/**
	 * 
	 * @param quizid
	 *            The quizid
	 */
	public void setQuizid(Integer quizid) {
		this.quizid = quizid;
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
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @param type
	 *            The type
	 */
	public void setType(String type) {
		this.type = type;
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

}
