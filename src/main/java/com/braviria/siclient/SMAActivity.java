/*
 * Gates the next screen behind a check of typed input. On creation it fetches a value from
 * SMA.approveText() and starts a 30-second countdown on the resend button. The OK listener passes
 * that stored value and the EditText to SMA.approve. On success it opens the screen chosen by the
 * "flag" extra; on failure it shows a dialog that leads to MainActivity2. The resend listener
 * repeats the fetch and the countdown, replacing the stored value.
 */
package com.braviria.siclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braviria.core.BaseActivity;
import com.braviria.core.SMA;

public class SMAActivity extends BaseActivity {
	
	private EditText editText;
	private Button oKButton;
	private Button gainButtoin;
	/**
	 * Holds the value from the latest SMA.approveText() call; each resend overwrites it, so the OK
	 * check always uses the most recent one.
	 */
	private String approveText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sma);
		super.setCommon(SMAActivity.this, "身份认证");

		editText = (EditText) findViewById(R.id.editText1);
		oKButton = (Button) findViewById(R.id.button1);
		gainButtoin = (Button) findViewById(R.id.button2);
		
		gainAppText();
		
		oKButton.setOnClickListener(oKButtonOnClick);
		gainButtoin.setOnClickListener(gainButtoinOnClick);

	}
	/**
	 * 启动定时器
	 */
	private void timer(){

		// onTick receives the remaining milliseconds, and integer division truncates, so 29500 ms
		// shows as 29. The button is made unclickable on every tick and enabled again only in
		// onFinish, so resend stays disabled while the countdown runs.
		new CountDownTimer(30*1000, 1000) {//定时：30秒，间隔：1秒
		        public void onTick(long millisUntilFinished) {
		        	gainButtoin.setClickable(false);
		        	gainButtoin.setBackgroundColor(SMAActivity.this.getResources().getColor(R.color.gray));
		        	gainButtoin.setText("   剩余"+millisUntilFinished / 1000+"秒      ");
		        }

		        public void onFinish() {
		        	gainButtoin.setClickable(true);
		        	// Puts back the drawable background that onTick replaced with the plain gray
		        	// color.
		        	gainButtoin.setBackgroundDrawable(SMAActivity.this.getResources().getDrawable(R.drawable.btn_shape_sear));
		        	gainButtoin.setText("重新获取验证码");
		        }
		    }.start();
	}
	
	private void gainAppText(){
		approveText = SMA.approveText();
		timer();
	}
	/**
	 * 验证码监听
	 */
	private  View.OnClickListener oKButtonOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			if (SMA.approve(approveText,editText)) {    //验证成功
				// The extra comes from the Intent that started this screen; only "xfmx" and "spxx"
				// select a target class.
				String flag = getIntent().getStringExtra("flag");
				Intent intent = new Intent();
				if ("xfmx".equals(flag)) {
					intent.setClass(SMAActivity.this, Xfmx.class);
				}else if ("spxx".equals(flag)) {
					intent.setClass(SMAActivity.this, SpxxActivity.class);
				}
				SMAActivity.this.startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SMAActivity.this);
				builder.setTitle("验证提示");
				builder.setMessage("验证码无效!");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Pressing the button opens MainActivity2 instead of returning to the
						// input field.
						Intent intent = new Intent();
						intent.setClass(SMAActivity.this, MainActivity2.class);
						SMAActivity.this.startActivity(intent);
					}
				});
				builder.create().show();
			}
		}
	};
	/**
	 * 重新获取验证码监听
	 */
	private  View.OnClickListener gainButtoinOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			gainAppText();
		}
	};

}
