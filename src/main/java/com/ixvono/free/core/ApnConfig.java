/*
 * Mutable value object for one APN entry: plain getters and setters over strings. mcc and mnc are
 * preset, and numeric is built from them once, when the object is constructed.
 */
package com.ixvono.free.core;

/**
 * Plain holder. Every field defaults to "" except id, which starts null.
 */
public final class ApnConfig {
	
	/**
	 * The only field left null, so getId returns null until setId is called.
	 */
	private String id;
	
	private String name = "";

	private String apn = "";
	
	private String proxy = "";
	
	/**
	 * Kept as a string like every other field, so nothing checks here that it is numeric.
	 */
	private String port = "";
	
	private String user = "";
	
	private String server = "";
	
	private String password = "";
	
	private String mmsc = "";
	
	private String mmsProxy = "";
	
	private String mmsPort = "";
	
	/**
	 * Preset together with mnc; at construction numeric becomes their concatenation, "310" + "260"
	 * = "310260".
	 */
	private String mcc = "310";
	
	private String mnc = "260";
	
	/**
	 * Computed once from the default mcc and mnc. setMcc and setMnc do not change it, so it must
	 * be set separately.
	 */
	private String numeric = mcc + mnc;
	
	/**
	 * Defaults to "" and accepts any string; no value is checked here.
	 */
	private String type = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMmsc() {
		return mmsc;
	}

	public void setMmsc(String mmsc) {
		this.mmsc = mmsc;
	}

	public String getMmsProxy() {
		return mmsProxy;
	}

	public void setMmsProxy(String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}

	public String getMmsPort() {
		return mmsPort;
	}

	public void setMmsPort(String mmsPort) {
		this.mmsPort = mmsPort;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getNumeric() {
		return numeric;
	}

	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
	
}
