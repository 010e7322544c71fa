/*
 * Drives the payment, login, share, push and image requests through a started game. It checks what
 * the SDK and plugin objects received and what the game library was answered. Settings that make
 * the vivo SDK pay or log in are switched on inside try/finally, so later tests start from the
 * default. The WeChat and Alipay test switches servers.mPayType to choose between a web pay page
 * and a failure answer.
 */
package cn.pelvovex.GouJi.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

import com.umeng.message.PushAgent;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import host.Start;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxWebToolsActivity;
import org.cocos2dx.lib.VivoSignUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PayLoginShareTest extends GameTest {
	/**
	 * One shared order (id A1001, price 6, user 8848), used unchanged by every pay request.
	 */
	private static final HashMap<String, String> ORDER = params("orderid", "A1001", "product_id", "7", "product_name", "钻石",
		"price", "6", "userid", "8848", "param", "3");
	
	/**
	 * Size in bytes of the bitmap as a JPEG at quality 80; the share size limits are checked
	 * against this measure.
	 */
	private static int jpeg_size(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.size();
	}
	
	@Test
	public void wechatShareAndLoginGoThroughThePlugins() throws Exception {
		GameClient game = startGame();
		// Random opaque noise (OR-ing 0xff000000 sets full alpha) compresses badly, so the 800 by
		// 800 PNG is large enough that the plugins must shrink it; seed 1 makes it the same on
		// every run.
		Bitmap noise = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int y = 0; y < 800; y++)
			for (int x = 0; x < 800; x++)
				noise.setPixel(x, y, random.nextInt() | 0xff000000);
		File icon = new File(game.getFilesDir(), "icon.png");
		try (FileOutputStream fos = new FileOutputStream(icon)) {
			noise.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		
		// A link share must leave a thumbnail of at most 32768 JPEG bytes that is narrower than
		// 800 pixels.
		send(game, Cocos2dxHandler.HANDLER_WECHATSHARE, params("title", "够级", "messgae", "来玩", "icon", icon.getPath(), "url", "https://www.example.com/", "type", "0"));
		assertTrue(jpeg_size(game.mPlugins.mLastBitmap) <= 32768);
		assertTrue(game.mPlugins.mLastBitmap.getWidth() < 800);
		// An image share allows up to 1048576 bytes.
		send(game, Cocos2dxHandler.HANDLER_WECHATSHARE_IMAGE, icon.getPath());
		assertTrue(jpeg_size(game.mPlugins.mLastBitmap) <= 1048576);
		send(game, Cocos2dxHandler.HANDLER_WECHATAUTH, null);
		// All three requests must answer code 1 with "fail", in this order.
		assertTrue(said().contains("nativesharewechatcallback(1, \"fail\")\nnativesharewechatcallback(1, \"fail\")\nnativewechatlogincallback(1, \"fail\")"));
	}
	
	@Test
	public void vivoPayIsSignedAndAnswersTheGame() throws Exception {
		GameClient game = startGame();
		send(game, Cocos2dxHandler.HANDLER_CHANNEL_PAY, ORDER);
		VivoPayInfo info = VivoUnionSDK.sLastPayInfo;
		// Price "6" must arrive as order amount "600".
		assertEquals("600", info.getOrderAmount());
		// The signature must match getVivoSign over exactly these seven fields, using the channel
		// app key.
		assertEquals(VivoSignUtils.getVivoSign(params("appId", "vivo-app-id", "cpOrderNumber", "A1001", "extInfo", "studio",
			"notifyUrl", "http://pay.example/back/vivopay.aspx", "orderAmount", "600", "productDesc", "钻石", "productName", "钻石"),
			"vivo-app-key"), info.getVivoSignature());
		
		// Without this switch the first order answered "fail"; with it the order completes and
		// answers "success".
		VivoUnionSDK.setTestPaid(true);
		try {
			send(game, Cocos2dxHandler.HANDLER_CHANNEL_PAY, ORDER);
		} finally {
			VivoUnionSDK.setTestPaid(false);
		}
		assertEquals("A1001", VivoUnionSDK.sCompletedOrders.get(VivoUnionSDK.sCompletedOrders.size() - 1).getCpOrderNumber());
		assertTrue(said().contains("nativechannelpaycallback(\"fail\")\nnativechannelpaycallback(\"success\")"));
	}
	
	@Test
	public void vivoLoginAndExitAnswerTheGame() throws Exception {
		GameClient game = startGame();
		// With no account set, the login answers 1 and "fail".
		send(game, Cocos2dxHandler.HANDLER_CHANNEL_LOGIN, null);
		VivoUnionSDK.setTestAccount("player", "u1", "t1");
		try {
			send(game, Cocos2dxHandler.HANDLER_CHANNEL_LOGIN, null);
		} finally {
			VivoUnionSDK.setTestAccount(null, null, null);
		}
		send(game, Cocos2dxHandler.HANDLER_CHANNEL_LOGOUT, null);
		// A set account answers 0 with its uid and token as JSON; logout answers 0 and "ok".
		assertTrue(said().contains("nativechannellogincallback(1, \"fail\")\nnativechannellogincallback(0, \"{\"uid\":\"u1\",\"token\":\"t1\"}\")\n"
			+ "nativechannellogoutcallback(0, \"ok\")"));
	}
	
	@Test
	public void wechatPayAndAlipayFollowThePayServersType() throws Exception {
		GameClient game = startGame();
		ShadowActivity shadow = shadowOf(game);
		// Pay type 1 sends both kinds of pay to a web page that is started for a result.
		servers.mPayType = 1;
		send(game, Cocos2dxHandler.HANDLER_WEIXINPAY, ORDER);
		// Polls for up to 5 s rather than relying on send's 50 ms wait.
		assertTrue(Start.wait_for(() -> shadow.peekNextStartedActivityForResult() != null, 5000));
		ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
		// Request code 12501 for the WeChat page; the Alipay page below uses 12502.
		assertEquals(12501, page.requestCode);
		Cocos2dxWebToolsActivity tools = Robolectric.buildActivity(Cocos2dxWebToolsActivity.class, page.intent).setup().get();
		// The page URL carries the order id A1001.
		assertEquals("https://open.publisher.example/hpay/pay.aspx?order_serialid=A1001",
			shadowOf((WebView) tools.findViewById(R.id.webview)).getLastLoadedUrl());
		tools.findViewById(R.id.btn_close).performClick();
		assertTrue(tools.isFinishing());
		send(game, Cocos2dxHandler.HANDLER_ALIPAY, ORDER);
		assertTrue(Start.wait_for(() -> shadow.peekNextStartedActivityForResult() != null, 5000));
		assertEquals(12502, shadow.getNextStartedActivityForResult().requestCode);
		
		// With pay type 0, WeChat pay must answer "fail"; with the servers stopped, Alipay must
		// also answer "fail".
		servers.mPayType = 0;
		send(game, Cocos2dxHandler.HANDLER_WEIXINPAY, ORDER);
		assertTrue(Start.wait_for(() -> said().contains("nativeweixinpaycallback(\"fail\")"), 5000));
		servers.stop();
		send(game, Cocos2dxHandler.HANDLER_ALIPAY, ORDER);
		assertTrue(Start.wait_for(() -> said().contains("nativealipaycallback(\"fail\")"), 5000));
	}
	
	@Test
	public void umengInitSetsThePushAliasAndKeepsTheUser() throws Exception {
		GameClient game = startGame();
		send(game, Cocos2dxHandler.HANDLER_UMENG_INIT, params("userid", "8848"));
		// The user id becomes the push alias and is saved under "userid" in "bpdata".
		assertEquals("8848", PushAgent.getInstance(game).mAlias);
		assertEquals("8848", game.getSharedPreferences("bpdata", 0).getString("userid", ""));
	}
	
	@Test
	public void createdImageReachesTheGame() throws Exception {
		GameClient game = startGame();
		// Results go straight to handle_message as intents; a path is answered with its code,
		// while an empty path must be answered with code 1 even though the intent says 0.
		game.mPlugins.handle_message(new Intent().putExtra("plugins_ret", "image").putExtra("code", 0).putExtra("data", "/sdcard/a.png"));
		game.mPlugins.handle_message(new Intent().putExtra("plugins_ret", "image").putExtra("code", 0).putExtra("data", ""));
		assertTrue(said().contains("nativecreatecustomimagecallback(0, \"/sdcard/a.png\")\nnativecreatecustomimagecallback(1, \"\")"));
	}
}
