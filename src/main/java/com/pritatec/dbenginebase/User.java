/*
 * Holds one user record as a serializable bean whose TableInfo annotation names the table
 * MDS_DS_USER and the sequence S_MDS_DS_USER. Each private field has a matching getter and setter,
 * and UserDAO reads and writes instances through OracleQueryHelper.
 */
package com.pritatec.dbenginebase;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The annotation is retained at runtime, so any code holding User.class can read the table and
 * sequence names by reflection.
 */
@TableInfo(name = "MDS_DS_USER", sequencename = "S_MDS_DS_USER")
public class User implements Serializable  {
	/**
	 * Primary key; neither constructor sets it, so it stays null until setPkid runs, and
	 * UserDAO.updateUser calls toString on it.
	 */
	private Long pkid;
	/**
	 * Login name and password are set directly by UserDAO.main before the bean is saved.
	 */
	private String loginname;
	private String loginpwd;
	private String usernumber;
	private String username;
	private String useremail;
	private String useraddress;
	private String userphone;
	/**
	 * Creation time; UserDAO.saveUser overwrites it with the current time just before inserting.
	 */
	private Timestamp createdt;
	private Timestamp modifydt;
	private Timestamp lastlogindt;
	/**
	 * Count and state are boxed Long values, so null stays distinct from zero.
	 */
	private Long logintimes;
	private Long userstate;
	private String descinfo;
	private String machineip;
	
	/**
	 * Leaves every field null; used when fields are filled one by one through the setters.
	 */
	public User(){
		
	}
	
	/** full constructor */
	public User(String loginname, String loginpwd, String usernumber,
			String username, String useremail, String useraddress,
			String userphone, Timestamp createdt, Timestamp modifydt,
			Timestamp lastlogindt, Long logintimes, Long userstate,
			String descinfo, String machineip,String key,Long userlevel) {
		// Copies fourteen column values one to one; pkid is left null.
		this.loginname = loginname;
		this.loginpwd = loginpwd;
		this.usernumber = usernumber;
		this.username = username;
		this.useremail = useremail;
		this.useraddress = useraddress;
		this.userphone = userphone;
		this.createdt = createdt;
		this.modifydt = modifydt;
		this.lastlogindt = lastlogindt;
		this.logintimes = logintimes;
		this.userstate = userstate;
		this.descinfo = descinfo;
		this.machineip = machineip;
	}

	public Long getPkid() {
		return pkid;
	}

	public void setPkid(Long pkid) {
		this.pkid = pkid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getLoginpwd() {
		return loginpwd;
	}

	public void setLoginpwd(String loginpwd) {
		this.loginpwd = loginpwd;
	}

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public String getUseraddress() {
		return useraddress;
	}

	public void setUseraddress(String useraddress) {
		this.useraddress = useraddress;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public Timestamp getCreatedt() {
		return createdt;
	}

	public void setCreatedt(Timestamp createdt) {
		this.createdt = createdt;
	}

	public Timestamp getModifydt() {
		return modifydt;
	}

	public void setModifydt(Timestamp modifydt) {
		this.modifydt = modifydt;
	}

	public Timestamp getLastlogindt() {
		return lastlogindt;
	}

	public void setLastlogindt(Timestamp lastlogindt) {
		this.lastlogindt = lastlogindt;
	}

	public Long getLogintimes() {
		return logintimes;
	}

	public void setLogintimes(Long logintimes) {
		this.logintimes = logintimes;
	}

	public Long getUserstate() {
		return userstate;
	}

	public void setUserstate(Long userstate) {
		this.userstate = userstate;
	}

	public String getDescinfo() {
		return descinfo;
	}

	public void setDescinfo(String descinfo) {
		this.descinfo = descinfo;
	}

	public String getMachineip() {
		return machineip;
	}

	public void setMachineip(String machineip) {
		this.machineip = machineip;
	}

}
