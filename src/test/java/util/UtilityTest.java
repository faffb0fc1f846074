package util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", new Encoder().getMD5ofStr("123456"));
	}

	@Test
	public void loadNoticeShowsMoreUntilAllRowsAreShown() {
		TextView more = new TextView(RuntimeEnvironment.getApplication());
		more.setVisibility(View.GONE);// 调用方加载前隐藏
		Utility.loadNotice(more, 12, 5);
		assertEquals("更多...", more.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());

		more.setVisibility(View.GONE);
		Utility.loadNotice(more, 12, 12);
		assertEquals("已全部加载", more.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
	}
}
