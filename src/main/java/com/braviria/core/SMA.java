/*
 * Makes and checks SMS verification codes: approveText draws a random code, and approve compares
 * it with what the user typed.
 */
package com.braviria.core;

import android.widget.EditText;

import java.security.SecureRandom;

public class SMA {

	/**
	 * @短信验证码校验
	 */
	public static boolean approve(String approveText, EditText editText) {
		if ((editText.getText() == null)
				|| ("".equals(editText.getText().toString()))) {

		} else {
			String userIn = editText.getText().toString();
			if (userIn.equals(approveText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @生成短信验证码内容，并返回短信验证码
	 */
	public static String approveText() {
		// nextInt(100000) gives 0 to 99999 with no zero padding, so a draw of 42 returns "42".
		int num = new SecureRandom().nextInt(100000);
		StringBuffer mes = new StringBuffer();
		mes.append("长春市医保个人版提醒您：您申请的手机校验码");
		mes.append(num + "");
		mes.append("，请在页面提交校验码完成验证【长春医保】");
		
		return num + "";
	}

}
