/*
 * Mutable holder for one installed application's details and its used traffic, filled in field by
 * field. Fields are public and each setter only assigns its field, so callers may use either;
 * nothing is validated, and unset fields stay null or zero.
 */
package com.ixvono.free;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public int uid;    //应用程序的UID
	public String appName;  //应用程序名
	public long traffic; //应用程序当前已用的流量
	public Drawable icon;  //应用程序图标
	public String packageName;  //应用程序的包名	
	public String className;  //应用程序的类名	
	public String processName;  //应用程序的进程名	
	
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setTraffic(long traffic) {
		this.traffic = traffic;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
