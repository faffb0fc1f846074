/*
 * Runs as a program through JUnitCore so that its one method executes under RobolectricTestRunner
 * with native graphics, which real drawing into a Bitmap needs, and exits 0 only when that run
 * passes. Robolectric does not launch started intents, so the method opens each one itself before
 * reading the tab labels and the first tab's views.
 */
package com.braviria.siclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; README: mvn -q -B test-compile exec:exec@start). It does the host's part: starts the
 * stand-ins, launches IndexActivity, follows what it opens to MainActivity2 and its first tab, prints the text
 * on that screen and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		// Failures go to stderr with their full trace, since runClasses prints nothing on its own.
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.startStandIns();
		Robolectric.buildActivity(IndexActivity.class).setup();
		Activity main = Host.open(Host.nextStarted());
		TabHost host = ((TabActivity) main).getTabHost();
		// The current tab's content is an intent that is not launched here, so it is opened as its
		// own activity to reach its views.
		Activity cm = Host.open(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());

		StringBuilder text = new StringBuilder();
		for (String tag : new String[] { "tab1", "tab2" }) {
			text.append('[').append(shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorLabel()).append("] ");
		}
		text.append('\n');
		collect(cm.getWindow().getDecorView(), text);
		System.out.println(text);

		View root = cm.getWindow().getDecorView();
		// The decor view's laid-out size sets the bitmap size; createBitmap throws if either
		// dimension is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first with children in order, appending each TextView that has text, which
	 * includes buttons since Button extends TextView.
	 */
	private static void collect(View v, StringBuilder text) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
