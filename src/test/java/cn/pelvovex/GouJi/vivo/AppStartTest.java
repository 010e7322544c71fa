/*
 * Checks that starting the application hands the configured keys and channels to Umeng, the vivo
 * SDK and Bugly, and that a saved user id reaches Bugly.
 */
package cn.pelvovex.GouJi.vivo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void configReachesUmengVivoAndBugly() {
		// Robolectric has already created the application, so the first checks see that initial
		// start.
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		assertEquals("umeng-app-key", UMConfigure.sAppKey);
		assertEquals("vivo", UMConfigure.sChannel);
		assertEquals("umeng-message-secret", UMConfigure.sPushSecret);
		assertEquals("vivo-app-id", VivoUnionSDK.sAppId);
		assertEquals("cn.pelvovex.GouJi.vivo", CrashReport.getAppChannel());
		
		// commit() writes synchronously, so the second onCreate reads this userid from the
		// "bpdata" preferences.
		app.getSharedPreferences("bpdata", Context.MODE_PRIVATE).edit().putString("userid", "8848").commit();
		app.onCreate();
		assertEquals("8848", CrashReport.getUserId());
	}
}
