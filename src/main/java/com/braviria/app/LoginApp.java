/*
 * Holds the logged-in user's state for the whole process as the Application object. MainActivity2
 * reads the username to choose what its second tab shows.
 */
package com.braviria.app;

import android.app.Application;

/**
 * 系统全局变量：登录用户
 */
public class LoginApp extends Application {

	private String userID;// 登录返回的用户编号
	private String username;// 登录后为"1"
	private boolean exit;// 退出标志

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}
}
