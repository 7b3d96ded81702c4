/*
 * Gives the app's Robolectric tests a fresh BackendServer per test on a free port, announced
 * through vmx.server and stopped afterwards. The static helpers drive activities and run the main
 * looper, because replies from background HTTP work reach the views only when that looper is run.
 * loggedIn writes the AppData keys that a login leaves, so a screen can be started directly.
 */
package com.cn.pelleria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.pelleria.utils.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

/** Runs each test against a fresh backend replacement (stubs/server), reached through vmx.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Subclasses may reassign it to a restarted server; stopBackend stops whatever it holds at the
	 * end.
	 */
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		int port;
		// Binding port 0 asks the OS for a free port; the socket is closed again so BackendServer
		// can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		backend = BackendServer.start(port);
		System.setProperty("vmx.server", "127.0.0.1:" + port);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until cond holds: background HTTP work comes back through it. */
	protected static void waitUntil(BooleanSupplier cond) {
		// A 15 s budget; the condition is checked after each idle, so one that already holds
		// returns after a single pass.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			// The short sleep lets background threads post their results before the next idle.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		// fail throws AssertionError, so a caller never runs on past a condition that did not
		// hold.
		fail("timed out");
	}

	/** The next activity that a started, once the background work has started it. */
	protected static Intent nextStarted(Activity a) {
		// Peeking leaves the intent in place during the wait; getNextStartedActivity then removes
		// it, so consecutive calls see consecutive starts.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void waitToast(String text) {
		// Only the latest toast counts: a matching toast followed by a different one never ends
		// the wait.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The state that LoginActivity leaves after a good login of a seeded member. */
	protected static void loggedIn(String phone, String memberId) {
		AppData.getInstance().setString("username", phone);
		AppData.getInstance().setString("password", "123456");
		AppData.getInstance().setString("memberid", memberId);
		AppData.getInstance().setBoolean("LoginStatus", true);
	}

	protected static <T extends Activity> T start(Class<T> c, Intent in) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, in);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already showing and its first requests may be under way.
		return ctl.setup().get();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		// A missing id gives NullPointerException and a view that is not a TextView gives
		// ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static PopupWindow popup() {
		// Null when no popup has shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The code that the backend texted to tel, as the user reads it in the SMS. */
	protected String sms(String tel) {
		return backend.smsSentTo(tel);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick runs the listener synchronously; any background work it starts still needs
		// waitUntil.
		v.performClick();
	}
}
