package jalnero.com.student.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineClass {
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
    @SerializedName("nayabatch")
    @Expose
    private Integer nayabatch;

	/**
	 * 
	 * @return The classesid
	 */
	public Integer getClassesid() {
		return classesid;
	}

	/**
	 * 
	 * @param classesid
	 *            The classesid
	 */
	public void setClassesid(Integer classesid) {
		this.classesid = classesid;
	}

	/**
	 * 
	 * @return The companyid
	 */
	public Integer getCompanyid() {
		return companyid;
	}

	/**
	 * 
	 * @param companyid
	 *            The companyid
	 */
	public void setCompanyid(Integer companyid) {
		this.companyid = companyid;
	}

	/**
	 * 
	 * @return The accountid
	 */
	public Integer getAccountid() {
		return accountid;
	}

	/**
	 * 
	 * @param accountid
	 *            The accountid
	 */
	public void setAccountid(Integer accountid) {
		this.accountid = accountid;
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
	 * @return The accountname
	 */
	public String getAccountname() {
		return accountname;
	}

	/**
	 * 
	 * @param accountname
	 *            The accountname
	 */
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	/**
	 * 
	 * @return The classesfor
	 */
	public String getClassesfor() {
		return classesfor;
	}

	/**
	 * 
	 * @param classesfor
	 *            The classesfor
	 */
	public void setClassesfor(String classesfor) {
		this.classesfor = classesfor;
	}

	/**
	 * 
	 * @return The visible
	 */
	public Integer getVisible() {
		return visible;
	}

	/**
	 * 
	 * @param visible
	 *            The visible
	 */
	public void setVisible(Integer visible) {
		this.visible = visible;
	}

	/**
	 * 
	 * @return The posteddate
	 */
	public String getPosteddate() {
		return posteddate;
	}

	/**
	 * 
	 * @param posteddate
	 *            The posteddate
	 */
	public void setPosteddate(String posteddate) {
		this.posteddate = posteddate;
	}

	/**
	 * 
	 * @return The photo
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * 
	 * @param photo
	 *            The photo
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

    public void setNayabatch(Integer nayabatch) {
        this.nayabatch = nayabatch;
    }
    public Integer getNayabatch() {
        return this.nayabatch;
    }
    public void toggleVisibility() {
        if(this.visible ==1) {
            this.visible =0;
        } else {
            this.visible =1;
        }
    }
}
