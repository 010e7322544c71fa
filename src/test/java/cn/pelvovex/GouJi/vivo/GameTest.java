/*
 * Base class for the game tests: each test gets fresh servers and a redirected System.out, can
 * launch GameClient and wait for its game view, and has all of this torn down afterwards. The game
 * library's native calls appear as printed lines, which said() returns. send, find and click drive
 * requests and dialogs.
 */
package cn.pelvovex.GouJi.vivo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.GameServers;
import host.Start;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// starts the game as Start does, with the game library's output kept
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected GameServers servers;
	protected ActivityController<GameClient> controller;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	
	@Before
	public void setUpGame() throws Exception {
		stdout = System.out;
		// Autoflush with UTF-8, so each printed line reaches out at once and non-ASCII text reads
		// back intact in said().
		System.setOut(new PrintStream(out, true, "UTF-8"));
		servers = new GameServers();
	}
	
	@After
	public void tearDownGame() {
		// controller is null when a test never launched the game.
		if(controller != null)
			controller.pause().stop().destroy();
		servers.stop();
		// Restored last, so output printed during teardown is still captured rather than shown.
		System.setOut(stdout);
	}
	
	protected GameClient startGame() throws Exception {
		controller = Start.launch();
		assertTrue(Start.wait_for(() -> Start.game_view(controller.get()) != null, 20000));
		// Clears the activities started during start-up, so a test's getNextStartedActivity sees
		// only what its own requests start.
		shadowOf(controller.get()).clearNextStartedActivities();
		return controller.get();
	}
	
	// the game's request, as the game library sends it
	protected void send(GameClient game, int what, Object obj) throws Exception {
		game.mHandler.sendMessage(game.mHandler.obtainMessage(what, obj));
		// The condition is never true, so this call only uses up its 50 ms, which gives the
		// handler time to run the message; the result is ignored.
		Start.wait_for(() -> false, 50);
	}
	
	protected static HashMap<String, String> params(String... pairs) {
		HashMap<String, String> params = new HashMap<>();
		// Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and
		// a repeated key keeps its last value.
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		return params;
	}
	
	// what the game library printed, one line each native
	protected String said() {
		return out.toString(StandardCharsets.UTF_8);
	}
	
	protected static View find(View view, String text) {
		// Depth-first, and the first exact text match wins; Buttons and EditTexts are TextViews,
		// so they match too.
		if(view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if(view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if(found != null)
					return found;
			}
		}
		return null;
	}
	
	protected static void click(Dialog dialog, String text) {
		// Throws NullPointerException if no view in the dialog has that text.
		find(dialog.getWindow().getDecorView(), text).performClick();
	}
}
