/*
 * GLSurfaceView subclass with only the context constructor; Cocos2dxActivity.onCreateView creates
 * it as the game's content view.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

// the game library's view; its renderer is the engine's
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
