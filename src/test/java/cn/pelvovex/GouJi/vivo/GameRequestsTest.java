/*
 * Sends the game library's requests to a started GameClient's handler and checks what each one
 * shows, starts or answers. Answers are checked in the captured standard output. Consecutive lines
 * inside one contains() check prove the order of the native calls and that no other native call
 * came between them. Started activities are read from Robolectric's shadow, whose queue startGame
 * has already emptied.
 */
package cn.pelvovex.GouJi.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxWebGameActivity;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pelvovex.ui.Dialog.BPMessageDialog;

public class GameRequestsTest extends GameTest {
	@Test
	public void relaunchHandsItsIntentToTheRunningGame() throws Exception {
		GameClient game = startGame();
		// A second launch that carries a plugin result in its extras must finish itself and hand
		// the intent to the game already running.
		Intent intent = new Intent(game, GameClient.class).putExtra("plugins_ret", "share").putExtra("code", 0).putExtra("data", "ok");
		ActivityController<GameClient> second = Robolectric.buildActivity(GameClient.class, intent).create();
		assertTrue(second.get().isFinishing());
		assertEquals("share", game.getIntent().getStringExtra("plugins_ret"));
		second.destroy();
		
		// The same result delivered through onNewIntent replaces the running game's intent and
		// answers the game again, this time with data "again".
		controller.newIntent(new Intent(intent).putExtra("data", "again"));
		assertEquals("again", game.getIntent().getStringExtra("data"));
		assertTrue(said().contains("nativesharewechatcallback(0, \"ok\")\nnativesharewechatcallback(0, \"again\")"));
	}
	
	@Test
	public void dialogsAndMessageBoxesAnswerTheGame() throws Exception {
		GameClient game = startGame();
		// HANDLER_SHOW_DIALOG gives a BPMessageDialog with one "确定" button that closes it.
		send(game, Cocos2dxHandler.HANDLER_SHOW_DIALOG, params("title", "公告", "message", "明日维护"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BPMessageDialog);
		assertTrue(find(dialog.getWindow().getDecorView(), "公告") != null && find(dialog.getWindow().getDecorView(), "明日维护") != null);
		click(dialog, "确定");
		assertTrue(!dialog.isShowing());
		
		// Type "0" shows only "确定"; type "1" adds "取消", and the clicks answer "ok", "cancel", "ok"
		// in order.
		send(game, Cocos2dxHandler.HANDLER_SHOW_MESSAGEBOX, params("title", "提示", "message", "退出?", "type", "0"));
		assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
		click(ShadowDialog.getLatestDialog(), "确定");
		send(game, Cocos2dxHandler.HANDLER_SHOW_MESSAGEBOX, params("title", "提示", "message", "退出?", "type", "1"));
		click(ShadowDialog.getLatestDialog(), "取消");
		send(game, Cocos2dxHandler.HANDLER_SHOW_MESSAGEBOX, params("title", "提示", "message", "退出?", "type", "1"));
		click(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(said().contains("nativemessageboxcallback(\"ok\")\nnativemessageboxcallback(\"cancel\")\nnativemessageboxcallback(\"ok\")"));
	}
	
	@Test
	public void editBoxAppliesTheGamesSettingsAndReturnsTheText() throws Exception {
		GameClient game = startGame();
		// The assertions below expect a text password field with a Done action and a limit that
		// cuts "123456789" to "12345".
		send(game, Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new Cocos2dxHandler.EditBoxMessage("昵称", "abc", 6, 0, 1, 5));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Cocos2dxEditBoxDialog);
		assertTrue(find(dialog.getWindow().getDecorView(), "昵称") != null);
		EditText edit = (EditText) find(dialog.getWindow().getDecorView(), "abc");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		// Nine digits set past a limit of 5 are cut by the length filter.
		edit.setText("123456789");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(!dialog.isShowing());
		
		// A limit of 0 installs no filter, and an emptied field must still be sent, as "".
		send(game, Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new Cocos2dxHandler.EditBoxMessage("昵称", "x", 0, 3, 0, 0));
		edit = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "x");
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(said().contains("nativeeditboxcallback(\"12345\")\nnativeeditboxcallback(\"\")"));
	}
	
	@Test
	public void urlsOpenAppsBrowserAndWebPages() throws Exception {
		GameClient game = startGame();
		ShadowActivity shadow = shadowOf(game);
		// An http URL must start an ACTION_VIEW intent with that URL as its data.
		send(game, Cocos2dxHandler.HANDLER_OPEN_URL, "http://www.example.com/");
		Intent started = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/", started.getDataString());
		// A scheme that no installed app handles must start nothing.
		send(game, Cocos2dxHandler.HANDLER_OPEN_URL, "com.not.installed://");
		assertNull(shadow.getNextStartedActivity());
		// The game's own package name used as the scheme must start GameClient.
		send(game, Cocos2dxHandler.HANDLER_OPEN_URL, game.getPackageName() + "://");
		assertEquals(GameClient.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		
		// HANDLER_SHOW_URL opens Cocos2dxWebView, which loads the URL given as the intent's data.
		send(game, Cocos2dxHandler.HANDLER_SHOW_URL, "https://www.example.com/news");
		started = shadow.getNextStartedActivity();
		assertEquals(Cocos2dxWebView.class.getName(), started.getComponent().getClassName());
		Cocos2dxWebView page = Robolectric.buildActivity(Cocos2dxWebView.class, started).setup().get();
		assertEquals("https://www.example.com/news", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		
		// HANDLER_RUN_URL starts Cocos2dxWebGameActivity for a result with request code 12401.
		send(game, Cocos2dxHandler.HANDLER_RUN_URL, "https://www.example.com/game");
		ShadowActivity.IntentForResult run = shadow.getNextStartedActivityForResult();
		assertEquals(12401, run.requestCode);
		Cocos2dxWebGameActivity web_game = Robolectric.buildActivity(Cocos2dxWebGameActivity.class, run.intent).setup().get();
		assertEquals("https://www.example.com/game", shadowOf((WebView) web_game.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
