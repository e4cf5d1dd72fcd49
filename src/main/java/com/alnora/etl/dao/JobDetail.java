package com.alnora.etl.dao;

import java.util.Date;

/**
 * Classe responsavel pela manipulacao dos dados R_JOB_DETAIL
 * 
 *
 */
public class JobDetail {
	/**
	 * Plain holder with no validation: every field accepts null, and jobID keeps whatever int it
	 * is given, including zero or negatives.
	 */
	private int jobID;
	private String sourceResponsible;
	private String sourceAreaResponsible;
	private String actuationProcess;
	private String filePeriodicity;
	private String objectiveAbstract;
	private Date createdDate;
	private String createdBy;
	private Date modifiedDate;
	private String modifiedBy;
	/**
	 * Leaves jobID at 0 and every other field null until the setters are called.
	 */
	public JobDetail(){

	}
	/**
	 * Stores each argument as given. The two Date objects are kept by reference, so later changes
	 * to them by the caller show up here.
	 */
	public JobDetail(int jobID, String sourceResponsible, String sourceAreaResponsible, String actuationProcess,
			String filePeriodicity, String objectiveAbstract, Date createdDate, String createdBy, Date modifiedDate,
			String modifiedBy) {
		this.jobID = jobID;
		this.sourceResponsible = sourceResponsible;
		this.sourceAreaResponsible = sourceAreaResponsible;
		this.actuationProcess = actuationProcess;
		this.filePeriodicity = filePeriodicity;
		this.objectiveAbstract = objectiveAbstract;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
	}
	/**
	 * @return the jobID
	 */
	public int getJobID() {
		return jobID;
	}

	/**
	 * @param jobID the jobID to set
	 */
	public void setJobID(int jobID) {
		this.jobID = jobID;
	}

	/**
	 * @return the sourceResponsible
	 */
	public String getSourceResponsible() {
		return sourceResponsible;
	}

	/**
	 * @param sourceResponsible the sourceResponsible to set
	 */
	public void setSourceResponsible(String sourceResponsible) {
		this.sourceResponsible = sourceResponsible;
	}

	/**
	 * @return the sourceAreaResponsible
	 */
	public String getSourceAreaResponsible() {
		return sourceAreaResponsible;
	}

	/**
	 * @param sourceAreaResponsible the sourceAreaResponsible to set
	 */
	public void setSourceAreaResponsible(String sourceAreaResponsible) {
		this.sourceAreaResponsible = sourceAreaResponsible;
	}

	/**
	 * @return the actuationProcess
	 */
	public String getActuationProcess() {
		return actuationProcess;
	}

	/**
	 * @param actuationProcess the actuationProcess to set
	 */
	public void setActuationProcess(String actuationProcess) {
		this.actuationProcess = actuationProcess;
	}

	/**
	 * @return the filePeriodicity
	 */
	public String getFilePeriodicity() {
		return filePeriodicity;
	}

	/**
	 * @param filePeriodicity the filePeriodicity to set
	 */
	public void setFilePeriodicity(String filePeriodicity) {
		this.filePeriodicity = filePeriodicity;
	}

	/**
	 * @return the objectiveAbstract
	 */
	public String getObjectiveAbstract() {
		return objectiveAbstract;
	}

	/**
	 * @param objectiveAbstract the objectiveAbstract to set
	 */
	public void setObjectiveAbstract(String objectiveAbstract) {
		this.objectiveAbstract = objectiveAbstract;
	}

	/**
	 * @return the createdDate
	 */
	public Date getCreatedDate() {
		// Returns the stored Date itself, so a caller that mutates it also changes this record's
		// creation date. The same holds for setCreatedDate and both modifiedDate accessors.
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the modifiedDate
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * @param modifiedDate the modifiedDate to set
	 */
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * @return the modifiedBy
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * @param modifiedBy the modifiedBy to set
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
}
