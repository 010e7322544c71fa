/*
 * Launches the game from a cold start and follows it through the permission request, the update
 * download and the loading of the game view. It also checks that a stopped server leads to a retry
 * dialog, and that the game recovers once the servers are back.
 */
package cn.pelvovex.GouJi.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import host.GameServers;
import host.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameStartTest extends GameTest {
	@Test
	public void startAsksPermissionThenUpdatesAndLoadsTheGame() throws Exception {
		controller = Start.launch();
		GameClient game = controller.get();
		assertTrue(PushAgent.getInstance(game).mAppStarted);
		// READ_PHONE_STATE must be the first permission requested.
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		
		// Array cell so the lambda can record the latest progress seen while the download text was
		// shown; 100 at the end means the bar filled before the game view appeared.
		final int[] progress = { 0 };
		assertTrue(Start.wait_for(() -> {
			TextView text = game.findViewById(R.id.bp_download_text);
			if(text != null && text.getText().toString().equals("正在下载更新..."))
				progress[0] = ((ProgressBar) game.findViewById(R.id.bp_download_progress)).getProgress();
			return Start.game_view(game) != null;
		}, 20000));
		assertEquals(100, progress[0]);
		assertTrue(said().contains("nativecontinue()"));
	}
	
	@Test
	public void unreachableServerShowsNetworkErrorAndRetries() throws Exception {
		servers.stop();
		controller = Start.launch();
		assertTrue(Start.wait_for(() -> ShadowDialog.getLatestDialog() != null, 20000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(GameTest.find(dialog.getWindow().getDecorView(), "检测到网络异常,请确认网络连接正常后再重新尝试") != null);
		
		// Assigned to the field so tearDownGame stops these new servers rather than the ones
		// already stopped.
		servers = new GameServers();
		click(dialog, "重试");
		assertTrue(Start.wait_for(() -> Start.game_view(controller.get()) != null, 20000));
	}
}
