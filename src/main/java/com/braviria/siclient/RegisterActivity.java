/*
 * Registration screen that checks five form fields and then posts the user's name, mobile number,
 * card ID and hashed password to the register URL. The click listener runs validate on the UI
 * thread, and only if it passes does register run on a new thread. The field values are shared
 * state: validate stores them and register later reads them, so validate must run first. Any
 * failure to post or parse the reply goes to connectFailed on the UI thread.
 */
package com.braviria.siclient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import util.Encoder;

/**
 * These fields are written by validate on the UI thread and read by register on the worker thread;
 * password2 is only compared, never sent.
 */
public class RegisterActivity extends BaseActivity {
    private Encoder encoder;
    private String realName;
    private String mobileNo;
    private String cardId;
    private String password;
    private String password2;
    private View.OnClickListener registerBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click that passes validation starts its own thread, so every passing click
            // sends a separate request.
            if (RegisterActivity.this.validate()) {
                // The request goes out on a worker thread, never on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        RegisterActivity.this.register();
                    }
                }.start();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        super.setCommon(this, "注册");
        super.setBackClass(MainActivity2.class);
        Button registerBtn = (Button) findViewById(R.id.button1);
        registerBtn.setOnClickListener(this.registerBtnClickListener);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting an error on only
     * that field. For example, password "abc" with confirmation "abd" passes the empty checks,
     * then marks password2 and returns false.
     */
    private boolean validate() {
        boolean flag = false;
        EditText realNameText = (EditText) findViewById(R.id.realName);
        this.realName = realNameText.getText().toString();
        EditText mobileNoText = (EditText) findViewById(R.id.mobileNo);
        this.mobileNo = mobileNoText.getText().toString();
        EditText cardIdText = (EditText) findViewById(R.id.cardId);
        this.cardId = cardIdText.getText().toString();
        EditText passwordText = (EditText) findViewById(R.id.password);
        this.password = passwordText.getText().toString();
        EditText password2Text = (EditText) findViewById(R.id.password2);
        this.password2 = password2Text.getText().toString();
        // Only a truly empty field fails; a value of spaces passes.
        if ("".equals(this.realName)) {
            realNameText.setError("请填写姓名!");
        } else if ("".equals(this.mobileNo)) {
            mobileNoText.setError("请填手机号码!");
        } else if ("".equals(this.cardId)) {
            cardIdText.setError("请填写身份证号码!");
        } else if ("".equals(this.password)) {
            passwordText.setError("请填写密码!");
        } else if ("".equals(this.password2)) {
            password2Text.setError("请填写确认密码!");
        } else if (!this.password.equals(this.password2)) {
            password2Text.setError("确认密码与密码不一致!");
        } else {
            flag = true;
        }
        return flag;
    }

    // Sends the registration data; the password goes out as its MD5 hash. Runs on a worker thread and
    // shows the server's message, or the failure, on the UI thread.
    private void register() {
        this.encoder = new Encoder();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("realName", this.realName));
        params.add(new BasicNameValuePair("mobileNo", this.mobileNo));
        params.add(new BasicNameValuePair("cardId", this.cardId));
        // Only the MD5 hash of the password leaves the device.
        params.add(new BasicNameValuePair("password", this.encoder.getMD5ofStr(this.password)));
        try {
            JSONObject jobj = HttpUtil.doPost(URLContent.getUrl("REGISTER"), params);
            // getBoolean throws if "success" is missing or not a boolean, which sends control to
            // the failure branch.
            jobj.getBoolean("success");
            // Declared final so the Runnable below can capture it.
            final String message = jobj.getString("message");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // The catch covers network, JSON and null-reply errors alike.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectFailed(null, null);
                }
            });
        }
    }
}
