package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity: it loads the game's native library, as the
 * engine does, and shows a Cocos2dxGLSurfaceView in place of the engine's renderer.
 */
public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dcpp");
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
