/*
 * Lets the user pick a year and a month and returns them to the calling activity as one string,
 * the year followed by a two-digit month. The year lives in an editable field seeded with the
 * current year and stepped by one or five through four buttons; the twelve months fill a grid
 * backed by MyAdapter. Tapping a month builds the string from the field and the tapped position,
 * puts it in the "myDate" extra with RESULT_OK and finishes. Every path that parses the year first
 * checks it with isNumeric.
 */
package com.braviria.siclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择日期
 */ 
public class DateDialog extends Activity {
	private GridView gridView = null;
	private EditText textYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_date);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 输入法不随着Activity弹出
		// 显示当前年份
		Calendar calendar = Calendar.getInstance();// 获取当前时间
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		textYear = (EditText) findViewById(R.id.year);
		textYear.setText(year);
		// Single-digit labels carry a leading space so all twelve are two characters wide;
		// position i in this list is month i+1, which ItemClickListener relies on.
		List<String> list = new ArrayList<String>();
		list.add(" 1");
		list.add(" 2");
		list.add(" 3");
		list.add(" 4");
		list.add(" 5");
		list.add(" 6");
		list.add(" 7");
		list.add(" 8");
		list.add(" 9");
		list.add("10");
		list.add("11");
		list.add("12");
		gridView = (GridView) findViewById(R.id.monthView);
		MyAdapter adapter = new MyAdapter(list, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());

		// 上翻年
		Button p1Btn = (Button) findViewById(R.id.button1);
		p1Btn.setOnClickListener(p1BtnClickListener);

		// 下翻年
		Button n1Btn = (Button) findViewById(R.id.button2);
		n1Btn.setOnClickListener(n1BtnClickListener);

		// 上翻5年
		Button p5Btn = (Button) findViewById(R.id.button3);
		p5Btn.setOnClickListener(p5BtnClickListener);

		// 下翻5年
		Button n5Btn = (Button) findViewById(R.id.button4);
		n5Btn.setOnClickListener(n5BtnClickListener);
	}

	// 上翻按钮的单击响应事件
	private View.OnClickListener p1BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String yearStr;
			// The current year is used only when getText() returns null; an empty or non-numeric
			// field fails isNumeric below and the click does nothing.
			if (textYear.getText() != null) {
				yearStr = textYear.getText().toString();
			} else {
				// 显示当前年份
				Calendar calendar = Calendar.getInstance();// 获取当前时间
				yearStr = String.valueOf(calendar.get(Calendar.YEAR));
			}

			// 判断是否为数字
			if (isNumeric(yearStr)) {
				int year = Integer.parseInt(yearStr);
				year--;
				textYear.setText("" + year);
			}

		}
	};

	// 下翻按钮的单击响应事件
	private View.OnClickListener n1BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String yearStr;
			if (textYear.getText() != null) {
				yearStr = textYear.getText().toString();
			} else {
				// 显示当前年份
				Calendar calendar = Calendar.getInstance();// 获取当前时间
				yearStr = String.valueOf(calendar.get(Calendar.YEAR));
			}
			// 判断是否为数字
			if (isNumeric(yearStr)) {
				int year = Integer.parseInt(yearStr);
				year++;
				textYear.setText("" + year);
			}
		}
	};

	// 上翻5按钮的单击响应事件
	private View.OnClickListener p5BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String yearStr;
			if (textYear.getText() != null) {
				yearStr = textYear.getText().toString();
			} else {
				// 显示当前年份
				Calendar calendar = Calendar.getInstance();// 获取当前时间
				yearStr = String.valueOf(calendar.get(Calendar.YEAR));
			}
			// 判断是否为数字
			if (isNumeric(yearStr)) {
				int year = Integer.parseInt(yearStr);
				// A small year can drop below zero, for example 3 becomes -2; the minus sign then
				// fails isNumeric, so no year button changes the field until it is edited.
				year = year - 5;
				textYear.setText("" + year);
			}
		}
	};

	// 下翻5按钮的单击响应事件
	private View.OnClickListener n5BtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String yearStr;
			if (textYear.getText() != null) {
				yearStr = textYear.getText().toString();
			} else {
				// 显示当前年份
				Calendar calendar = Calendar.getInstance();// 获取当前时间
				yearStr = String.valueOf(calendar.get(Calendar.YEAR));
			}
			// 判断是否为数字
			if (isNumeric(yearStr)) {
				int year = Integer.parseInt(yearStr);
				// isNumeric caps the text at nine digits, so adding 5 stays within int range,
				// since 999999999 + 5 still fits.
				year = year + 5;
				textYear.setText("" + year);
			}
		}
	};

	// 判断是否为数字
	public boolean isNumeric(String str) {
		// Accepts one to nine ASCII digits, so parseInt cannot overflow; an empty string, a sign or
		// spaces are rejected.
		return str.matches("\\d{1,9}");
	}

	// 显示提示信息
	private void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * gridview item监听器
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
													// click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			if (textYear.getText() != null) {
				String yearStr = textYear.getText().toString();
				// 判断是否为数字
				if (isNumeric(yearStr)) {
					int year = Integer.parseInt(yearStr);
					// arg2 is the zero-based grid position, so num is the month: position 2 gives
					// num 3, and year 1234 yields "123403".
					int num = arg2 + 1;
					if (num < 10) {
						yearStr = year + "0" + num;
					} else {
						// Two-digit months are appended as they are, so position 11 with year 1234
						// gives "123412"; the year itself is not padded, so year 7 with position 2
						// gives "703".
						yearStr = "" + year + num;
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("myDate", yearStr);
					intent.putExtras(bundle);
					// The caller receives the string in its onActivityResult under the key
					// "myDate".
					DateDialog.this.setResult(RESULT_OK, intent);
					DateDialog.this.finish();

				} else {
					// An invalid year only shows this toast and leaves the dialog open for
					// correction.
					showMessage("年份格式错误!");
				}
			}
		}
	}

	/**
	 * gridview适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Adapter over the month labels; each item's ID is its position.
		 */
		private List<String> list;
		private LayoutInflater mInflater;

		public MyAdapter(List<String> list, Context context) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells carry their ViewHolder as the view tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.month, null);
				TextView text = (TextView) convertView.findViewById(R.id.item);
				holder.setTitle(text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.getTitle().setText(list.get(position));
			return convertView;
		}

		class ViewHolder {
			private TextView title;

			public TextView getTitle() {
				return title;
			}

			public void setTitle(TextView title) {
				this.title = title;
			}

		}
	}

}
