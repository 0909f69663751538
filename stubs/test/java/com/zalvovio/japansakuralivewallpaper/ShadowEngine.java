// Stand-in for Android's wallpaper system's side of an engine: its surface, its visibility and
// whether it is a preview. Robolectric has no shadow for WallpaperService.Engine, and unattached
// an engine gets no canvas, is never visible and cannot tell if it is a preview.
package com.zalvovio.japansakuralivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * The surface is a Bitmap; lockCanvas draws into it, and each unlockCanvasAndPost counts a frame.
 * Before setSurfaceSize there is no surface and lockCanvas gives null.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	private Bitmap surface;
	private boolean visible;
	private boolean preview;
	private int framesDrawn;
	private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
		// The engine calls only these two of the holder's methods.
		if (method.getName().equals("lockCanvas"))
			return surface == null ? null : new Canvas(surface);
		if (method.getName().equals("unlockCanvasAndPost"))
			framesDrawn++;
		return null;
	});

	public void setSurfaceSize(int width, int height) {
		surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Bitmap getSurface() {
		return surface;
	}

	public int getFramesDrawn() {
		return framesDrawn;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}

	@Implementation
	protected boolean isPreview() {
		return preview;
	}
}
