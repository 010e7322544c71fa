/*
 * Subclass whose constructor installs a Cocos2dxChannelHandler; the constructor body runs after
 * the base class's null field initializer.
 */
package org.cocos2dx.lib;

// the vivo channel's activity: the game's requests go to the channel's handler
public class Cocos2dxChannelActivity extends Cocos2dxActivity {
	public Cocos2dxChannelActivity() {
		mHandler = new Cocos2dxChannelHandler();
	}
}
