package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelvovex.GouJi.vivo.GameClient;
import cn.pelvovex.GouJi.vivo.R;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Stand-in for the host's part of a start (Robolectric is the host here): runs GameClient against the stand-ins,
// answers the permission prompt as a player would, waits for the update and prints what the screen and the game
// library show. Run it with `mvn -q test -Dtest=Start`.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		GameServers servers = new GameServers();
		ActivityController<GameClient> controller = launch();
		GameClient game = controller.get();
		
		final String[] shown = { "" };
		boolean started = wait_for(() -> {
			View view = game.findViewById(R.id.bp_download_text);
			if(view != null && ((TextView) view).length() > 0) {
				String str_screen = "screen: " + ((TextView) view).getText() + " "
					+ ((ProgressBar) game.findViewById(R.id.bp_download_progress)).getProgress() + "%";
				if(!str_screen.equals(shown[0]))
					System.out.println(shown[0] = str_screen);
			}
			return game_view(game) != null;
		}, 20000);
		
		System.out.println(started ? "screen: the game's view " + game_view(game).getClass().getSimpleName() : "screen: no game view");
		controller.pause().stop().destroy();
		servers.stop();
	}
	
	// starts GameClient and answers its permission prompt as a player would
	public static ActivityController<GameClient> launch() {
		ActivityController<GameClient> controller = Robolectric.buildActivity(GameClient.class).setup();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		controller.get().onRequestPermissionsResult(shadowOf(controller.get()).getLastRequestedPermission().requestCode,
			new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		return controller;
	}
	
	// runs the main looper a message at a time until the condition holds, or the time is out
	public static boolean wait_for(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end)
				return false;
			if(shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return true;
	}
	
	public static Cocos2dxGLSurfaceView game_view(GameClient game) {
		View view = game.getWindow().getDecorView().findViewById(android.R.id.content);
		view = ((android.view.ViewGroup) view).getChildAt(0);
		return view instanceof Cocos2dxGLSurfaceView ? (Cocos2dxGLSurfaceView) view : null;
	}
}
