/*
 * Mutable holder for one user account. It carries identity and login, the password and access
 * token as plain strings, company and sector as both IDs and names, the profile as both an ID and
 * a Profile object, expiry values, status flags, audit stamps, a message and a logout redirect.
 * Nothing is validated or computed; each setter stores its argument and each getter returns the
 * field.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class User {
	
	private String message;
	private int userID;
	private String login;
	private String fullName;
	/**
	 * The dates here are java.util.Date, while the history classes use java.sql.Timestamp. A
	 * Timestamp is a Date subclass, so it can be passed in, but a plain Date cannot go the other
	 * way without conversion.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * An activity flag held as a String; the values it may take are not checked here.
	 */
	private String fgAtv;
	/**
	 * Stored and returned exactly as set. This class neither hashes nor encodes it, so getPassword
	 * gives back whatever form the caller supplied.
	 */
	private String password;
	/**
	 * companyID and company are set separately and never kept in step, and the same holds for
	 * companySectorID and companySector.
	 */
	private int companyID;
	private String company;
	private int companySectorID;
	private String companySector;
	private String address;
	/**
	 * profileID and profile are independent: setProfile does not change profileID, and
	 * setProfileID neither loads nor clears the Profile object.
	 */
	private int profileID;
	private String email;
	/**
	 * intervalDaysToExpire, daysToExpire and expirationDate are three separate values. None is
	 * computed from the others here, so changing one leaves the other two as they were.
	 */
	private int intervalDaysToExpire;
	private Date expirationDate;
	private String profileName;
	private String loginOffline;
	private String accessToken;
	private int daysToExpire;
	/**
	 * setProfile keeps the reference it is given, so later changes to that Profile object show
	 * through getProfile.
	 */
	private Profile profile;
	private String redirectLogout;
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getUserID() {
		return userID;
	}
	
	public void setUserID(int userID) {
		this.userID = userID;
	}
	
	public String getLogin() {
		return login;
	}
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getCompanyID() {
		return companyID;
	}
	
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public int getCompanySectorID() {
		return companySectorID;
	}
	
	public void setCompanySectorID(int companySectorID) {
		this.companySectorID = companySectorID;
	}
	
	public void setCompanySector(String companySector) {
		this.companySector = companySector;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getProfileID() {
		return profileID;
	}
	
	public void setProfileID(int profileID) {
		this.profileID = profileID;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public int getIntervalDaysToExpire() {
		return intervalDaysToExpire;
	}
	
	public void setIntervalDaysToExpire(int intervalDaysToExpire) {
		this.intervalDaysToExpire = intervalDaysToExpire;
	}
	
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public String getProfileName() {
		return profileName;
	}
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	
	public String getLoginOffline() {
		return loginOffline;
	}
	
	public void setLoginOffline(String loginOffline) {
		this.loginOffline = loginOffline;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public void setDaysToExpire(int daysToExpire) {
		this.daysToExpire = daysToExpire;
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	
	public void setRedirectLogout(String redirectLogout) {
		this.redirectLogout = redirectLogout;
	}
}
