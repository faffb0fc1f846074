/*
 * Shows a five-second countdown on the connection-failure screen, updating its text about once a
 * second, and then calls close() when the timer ends.
 */
package com.braviria.siclient;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.braviria.core.BaseActivity;

public class ConnectFailed extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_fail);

		// 构造CountDownTimer对象
		CountDownTimer timer = new CountDownTimer(5000, 1000) {
			public void onTick(long millisUntilFinished) {
				TextView tv = (TextView) findViewById(R.id.textView1);
				// Integer division truncates the remaining time, so 3400 ms left shows as 3.
				tv.setText("   " + millisUntilFinished / 1000
						+ "秒后自动关闭程序......");
			}

			public void onFinish() {
				close();
			}
		};
		timer.start();// 开始计时
	}

}
