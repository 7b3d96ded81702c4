/*
 * Exercises the shop video flow against a local video-platform server, which is started on port
 * 9700 before each test. The tests cover the path from the shop list to the camera list, moving
 * through the camera tree, playing and swiping between cameras, and the failure paths: refused
 * logins, an unreachable server, an offline or full camera, and a login that ends after its screen
 * was closed. Every screen is kept in screens so that teardown can end it. ShadowAudioTrack
 * reports each write to the audio listener, which lets waitAudio tell when a page is really
 * playing. The last two tests drive LoginThread and PlayView directly, with no screen.
 */
package szy.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.AppTestBase;
import com.cn.pelleria.R;
import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.shop.PlayActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.activity.shop.VideoListActivity;
import com.cn.pelleria.adapter.CameraViewAdapter;
import com.cn.pelleria.adapter.CameraViewPager;
import com.cn.pelleria.common.SZY;
import com.cn.pelleria.view.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.VideoPlatformServer;

/** Issue 7: the camera list and watching a camera, against the video-platform stand-in (127.0.0.1:9700). */
public class VideoJobsTest extends AppTestBase {
	/**
	 * Holds every activity controller opened here, so that closeScreens can tear each one down
	 * even when an assertion failed partway through a test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/** Bytes each AudioTrack has been given, and its format. */
	private final Map<AudioTrack, Integer> written = new ConcurrentHashMap<>();
	private final Map<AudioTrack, AudioFormat> formats = new ConcurrentHashMap<>();
	/**
	 * Runs on every AudioTrack write. merge adds each length to the running total for that track,
	 * so a track given 640 and then 320 bytes holds 960. Writes may come from playback threads, so
	 * both maps are concurrent.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, bytes, format) -> {
		written.merge(track, bytes.length, Integer::sum);
		formats.put(track, format);
	};

	@Before
	public void startPlatform() throws Exception {
		// The server must be listening before any screen starts a login, and the listener must be
		// in place before any audio is written.
		VideoPlatformServer.start(9700);
		ShadowAudioTrack.addAudioDataListener(audio);
	}

	@After
	public void closeScreens() {
		// destroying PlayActivity stops its sessions (SessionThread, DecodeThread, data socket)
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		// The listener list of ShadowAudioTrack is static, so a listener left registered would go
		// on filling this test instance's maps during later tests.
		ShadowAudioTrack.removeAudioDataListener(audio);
	}

	@Test
	public void shopListPlayIconLogsInAndOpensFolders() {
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.radio_find);
		shadowOf(Looper.getMainLooper()).idle();
		ListView shops = ((PullToRefreshListView) main.findViewById(R.id.find_listview)).getRefreshableView();
		// The list loads in the background. Waiting for more than three items makes sure that
		// position 3, the furthest row read below, exists.
		waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 3);
		// position 0 is the pull-to-refresh header; S03 has no video account
		shopRow(shops, 3, "味道江南（王府井店）").findViewById(R.id.play_iamge).performClick();
		waitToast("该商家暂未开通视频");
		shopRow(shops, 1, "味道江南（三里屯店）").findViewById(R.id.play_iamge).performClick();
		// The play icon only records an intent. The intent carries the shop's video account, and
		// the asserts below show that the click has also pointed the static SZY address and port
		// at the local server.
		Intent toVideo = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), toVideo.getComponent().getClassName());
		assertEquals("szydemo", toVideo.getStringExtra("szy_username"));
		assertArrayEquals(new String[] { "127.0.0.1" }, SZY.SERVER_IPADDRESS);
		assertEquals(9700, SZY.SERVER_PORT);

		VideoListActivity list = open(VideoListActivity.class, toVideo);
		waitRows(list, "szydemo", "一楼大厅", "二楼", "门口");
		// At the root the title is the account name. Clicking row 0 goes into that node, and the
		// title becomes the node's name.
		shadowOf((ListView) list.findViewById(R.id.listNode)).performItemClick(0);
		waitRows(list, "一楼大厅", "后仓", "收银台", "入口");
		// Back inside a subfolder goes up one level instead of closing the screen, as the root
		// rows coming back show.
		list.onBackPressed();
		waitRows(list, "szydemo", "一楼大厅", "二楼", "门口");
	}

	@Test
	public void shopDetailVideoPlaysCameraSwipesAndStopsOnLeave() {
		loggedIn("13800000001", "1");
		Intent in = new Intent();
		in.putExtra("ShopID", "S01");
		ShopDetailActivity detail = open(ShopDetailActivity.class, in);
		// Waits until the shop detail content is visible before the video button is used.
		waitUntil(() -> detail.findViewById(R.id.find_detail_content).getVisibility() == View.VISIBLE);
		click(detail, R.id.find_detail_video);
		VideoListActivity list = open(VideoListActivity.class, nextStarted(detail));
		waitRows(list, "szydemo", "一楼大厅", "二楼", "门口");
		ListView nodes = (ListView) list.findViewById(R.id.listNode);
		shadowOf(nodes).performItemClick(0);
		waitRows(list, "一楼大厅", "后仓", "收银台", "入口");
		shadowOf(nodes).performItemClick(1);

		// Built here rather than through open() so that the test can drive its lifecycle step by
		// step. It is still added to screens for teardown.
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, nextStarted(list)).setup();
		screens.add(play);
		CameraViewPager pager = pager(play.get());
		assertEquals("收银台", title(play.get()));
		// Pager position 1 matches the clicked row 1, and position 2 later shows 入口, so the pages
		// follow the folder's camera order.
		PlayView cashier = playView(pager, 1);
		AudioTrack first = waitAudio(cashier);

		pager.setCurrentItem(2);
		PlayView entrance = playView(pager, 2);
		AudioTrack second = waitAudio(entrance);
		// idleFor moves the main looper clock on by 600 ms, so delayed tasks posted by the page
		// change have run before the new title and the previous page's track are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("入口", title(play.get()));
		assertNull(cashier.audioTrack);
		// STATE_UNINITIALIZED after a track was playing shows that it was released, not just
		// paused.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());

		// Only pause and stop here, with no destroy: leaving the screen must already release the
		// playing page's track.
		play.pause().stop();
		assertNull(entrance.audioTrack);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, second.getState());
	}

	@Test
	public void refusedLoginsAndEmptyTreeOpenNoVideoScreen() throws Exception {
		// Each case holds a user, a port and the expected toast. szyempty expects no toast, only
		// the screen that says there is no camera. deadPort gives a port where nothing listens.
		String[][] cases = { { "szyfull", "9700", "在线人数已达上限" }, { "nobody", "9700", "用户名不存在" },
				{ "szydemo", String.valueOf(deadPort()), "连接服务器超时" }, { "szyempty", "9700", null } };
		for (String[] c : cases) {
			// Set again on every round because earlier rounds and earlier tests change these
			// static fields.
			SZY.SERVER_IPADDRESS = new String[] { "127.0.0.1" };
			SZY.SERVER_PORT = Integer.parseInt(c[1]);
			VideoListActivity list = open(VideoListActivity.class, videoIntent(c[0]));
			Intent next = nextStarted(list);
			if (c[2] != null) {
				waitToast(c[2]);
			}
			assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
			// Every failed or empty login still ends in PlayActivity, with isHaveCamera false, and
			// that screen shows the no-service tip.
			assertFalse(next.getBooleanExtra("isHaveCamera", true));
			TextView tip = (TextView) open(PlayActivity.class, next).findViewById(R.id.clicktorefresh);
			assertEquals(View.VISIBLE, tip.getVisibility());
			assertEquals("未开通视频服务", tip.getText().toString());
			// A loading dialog may have been shown, but it must be dismissed by now.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading == null || !loading.isShowing());
		}
	}

	@Test
	public void closedListGetsNoLateLoginAnswer() throws Exception {
		ActivityController<VideoListActivity> list;
		// ServerSocket(0) listens on a free port but never accepts. The connection completes in
		// the backlog, and the login waits for an answer that never comes.
		try (ServerSocket silent = new ServerSocket(0)) {
			SZY.SERVER_IPADDRESS = new String[] { "127.0.0.1" };
			SZY.SERVER_PORT = silent.getLocalPort();
			list = Robolectric.buildActivity(VideoListActivity.class, videoIntent("szydemo")).setup();
			// The list is destroyed while its login is still waiting. Leaving the try block then
			// closes the server, which makes that login fail late.
			list.pause().stop().destroy();
		}
		// the server is gone, the login gives up: the closed list opens nothing
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ConnectThread));
		// After no ConnectThread is left, idling runs whatever the failed login posted to the main
		// thread, so the null check below sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(list.get()).getNextStartedActivity());
	}

	@Test
	public void offlineCameraWarnsAndRefusedCameraShowsViewerLimit() {
		SZY.SERVER_IPADDRESS = new String[] { "127.0.0.1" };
		SZY.SERVER_PORT = 9700;
		VideoListActivity list = open(VideoListActivity.class, videoIntent("szydemo"));
		waitRows(list, "szydemo", "一楼大厅", "二楼", "门口");
		ListView nodes = (ListView) list.findViewById(R.id.listNode);
		shadowOf(nodes).performItemClick(1);
		// The tab and the bracketed suffix are how the list row marks an offline camera.
		waitRows(list, "二楼", "包间", "走廊\t[离线状态]", "露台");
		// an offline camera is told, and still opened
		shadowOf(nodes).performItemClick(1);
		waitToast("摄像头过期或者不在线");
		assertEquals(PlayActivity.class.getName(), nextStarted(list).getComponent().getClassName());

		// the data server refuses 20001 (ack status 5): PlayListener 103 and its message
		shadowOf(nodes).performItemClick(0);
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, nextStarted(list)).setup();
		screens.add(play);
		waitToast("已经达到观看人数上限");
		// The refused camera's page never gets an AudioTrack.
		assertNull(playView(pager(play.get()), 0).audioTrack);
	}

	@Test
	public void unreachableCommandServerReportsConnectTimeout() throws Exception {
		// the control host named a command server where nothing listens
		ClientRuntime.getInstance().setServerIp("127.0.0.1");
		ClientRuntime.getInstance().setServerPort(deadPort());
		// Callbacks run on the login thread, so results is a CopyOnWriteArrayList.
		List<Integer> results = new CopyOnWriteArrayList<>();
		LiveContext context = new LiveContext();
		context.loginListener = new SdkHandle2() {
			@Override
			public void loginCallback(int nRet, String sMsg, String userId, String clubName, LinkedList nodeList) {
				results.add(nRet);
			}

			@Override
			public void nodelistCallback(String sId, int nType, LinkedList list) {
			}
		};
		LoginThread login = new LoginThread(context);
		login.start();
		// join waits at most 20 s. The thread must then have ended by itself, and it must have
		// reported exactly one callback, with code -7.
		login.join(20000);
		assertFalse(login.isAlive());
		assertEquals(Collections.singletonList(-7), results);
	}

	@Test
	public void playingANodeNeverLoadedDoesNotReportStarted() {
		// A PlayView with no attributes, for which no node list was ever loaded.
		PlayView view = new PlayView(RuntimeEnvironment.getApplication(), null);
		assertEquals(0, view.startPlay("0", "no-such-camera"));
	}

	/**
	 * Binds an ephemeral port and closes it straight away, which gives a port number where nothing
	 * is listening.
	 */
	private static int deadPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * setup() runs create, start, resume and visible. The controller is kept for teardown, and the
	 * idle runs the tasks posted during startup before the activity is returned.
	 */
	private <T extends Activity> T open(Class<T> c, Intent in) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, in).setup();
		screens.add(ctl);
		shadowOf(Looper.getMainLooper()).idle();
		return ctl.get();
	}

	/**
	 * The extras that open the camera list directly for a given video account, always with the
	 * same password.
	 */
	private static Intent videoIntent(String user) {
		Intent in = new Intent();
		in.putExtra("szy_username", user);
		in.putExtra("szy_pwd", "demo");
		return in;
	}

	private static View shopRow(ListView shops, int position, String name) {
		// Asks the adapter for a fresh row instead of taking an on-screen child, so the row does
		// not need to be laid out. The name check makes sure the row is the expected shop before
		// it is used.
		View row = shops.getAdapter().getView(position, null, shops);
		assertEquals(name, ((TextView) row.findViewById(R.id.find_item_name)).getText().toString());
		return row;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.other_title)).getText().toString();
	}

	/** Waits until the camera list shows this title and these rows (as VideoListAdapter draws them). */
	private static void waitRows(Activity list, String title, String... rows) {
		ListView nodes = (ListView) list.findViewById(R.id.listNode);
		waitUntil(() -> {
			// The row count must match exactly, so a list that still shows the previous folder's
			// rows fails this check and the wait goes on.
			if (!title.equals(title(list)) || nodes.getAdapter() == null || nodes.getAdapter().getCount() != rows.length) {
				return false;
			}
			for (int i = 0; i < rows.length; i++) {
				View row = nodes.getAdapter().getView(i, null, nodes);
				if (!rows[i].equals(((TextView) row.findViewById(R.id.textTitle)).getText().toString())) {
					return false;
				}
			}
			return true;
		});
	}

	private static CameraViewPager pager(PlayActivity play) {
		return (CameraViewPager) ((LinearLayout) play.findViewById(R.id.llayout_playview)).getChildAt(0);
	}

	private static PlayView playView(CameraViewPager pager, int position) {
		// Waits until the pager returns a view for this position, then takes the PlayView from the
		// holder stored in that view's tag.
		waitUntil(() -> pager.findViewFromObject(position) != null);
		return ((CameraViewAdapter.Holder) pager.findViewFromObject(position).getTag()).mPlayView;
	}

	/** Waits until the page's AudioTrack plays the stand-in's audio (8 kHz mono 16-bit) and returns it. */
	private AudioTrack waitAudio(PlayView view) {
		waitUntil(() -> {
			AudioTrack t = view.audioTrack;
			// A non-null track is not enough. Some bytes must have been written to it, which shows
			// that audio is really flowing.
			return t != null && written.getOrDefault(t, 0) > 0;
		});
		AudioTrack t = view.audioTrack;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, t.getPlayState());
		assertEquals(8000, formats.get(t).getSampleRate());
		assertEquals(AudioFormat.CHANNEL_OUT_MONO, formats.get(t).getChannelMask());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(t).getEncoding());
		return t;
	}
}
