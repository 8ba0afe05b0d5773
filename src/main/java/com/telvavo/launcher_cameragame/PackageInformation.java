/*
 * Plain value holder for one app in the updatable-software list. Identity, display name, icon and
 * type are set field by field, and only package name, app name and icon can be read back here.
 */
package com.telvavo.launcher_cameragame;

import android.graphics.drawable.Drawable;

/**
 * 可更新软件列表中的一个应用程序
 */
public class PackageInformation {
	private String packageName;
	private String className;
	private String appName;
	private String iconDrawName;
	private Drawable icon;
	private int apkType;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setIconDrawName(String iconDrawName) {
		this.iconDrawName = iconDrawName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setApkType(int apkType) {
		this.apkType = apkType;
	}
}
