/*
 * Hosts the engine in tests the way the wallpaper system would. start creates, sizes, scrolls and
 * shows an engine; scroll, tap and setVisible feed it events; stop tears it down; run advances the
 * main looper that drives drawing. Each helper updates ShadowEngine first and then calls the
 * engine's own callback. The run test walks a preview, then a home screen with configurable size,
 * page and taps, then the settings screen, saving PNGs under target and printing frame, sound and
 * registration results.
 */
package com.zalvovio.japansakuralivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start: plays Android's wallpaper system and the wallpaper picker, as the README says.
 * Properties: size (720x1280), offset (the page, 0 to 1; 0.5), taps ("x,y;x,y"; the centre).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	/**
	 * Creates an engine and brings it up as the wallpaper system does: created, surface sized,
	 * on the launcher's middle page, visible.
	 */
	static LiveWallpaperService.LiveWallpaperEngine start(LiveWallpaperService service, boolean preview, int width, int height) {
		LiveWallpaperService.LiveWallpaperEngine engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
		// The preview flag and the surface are set before any engine callback, so isPreview
		// answers correctly and lockCanvas has a bitmap from the first call.
		ShadowEngine surface = Shadow.extract(engine);
		surface.setPreview(preview);
		surface.setSurfaceSize(width, height);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		scroll(engine, 0.5f, width);
		// Made visible last, so the first frame already has its size and page offset.
		setVisible(engine, true);
		return engine;
	}

	/**
	 * A launcher whose wallpaper is twice the screen's width.
	 */
	static void scroll(LiveWallpaperService.LiveWallpaperEngine engine, float page, int width) {
		// xOffsetStep 0.25 with xPixels of -page * width: at width 720, page 0.5 gives -360 and
		// page 1 gives -720.
		engine.onOffsetsChanged(page, 0, 0.25f, 0, (int) (-page * width), 0);
	}

	static void setVisible(LiveWallpaperService.LiveWallpaperEngine engine, boolean visible) {
		// The shadow's flag is set before the callback, so isVisible already agrees while
		// onVisibilityChanged runs.
		Shadow.<ShadowEngine>extract(engine).setVisible(visible);
		engine.onVisibilityChanged(visible);
	}

	static void tap(LiveWallpaperService.LiveWallpaperEngine engine, float x, float y) {
		// Only an ACTION_DOWN is sent; no ACTION_UP follows it.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void stop(LiveWallpaperService.LiveWallpaperEngine engine) {
		// Hidden first, then the surface is destroyed, then the engine.
		setVisible(engine, false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}

	/**
	 * Runs the main looper, and so the drawing loop, for that long.
	 */
	static void run(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	static int soundsPlayed() throws IllegalAccessException {
		int played = 0;
		// Sums playbacks over every field of R.raw, so a play of any sound counts.
		for (Field sound : R.raw.class.getFields())
			played += shadowOf(Resources.getAnInstance().soundPool).getResourcePlaybacks(sound.getInt(null)).size();
		return played;
	}

	@Test
	public void run() throws Exception {
		// The size is given as WIDTHxHEIGHT; a malformed value throws before any engine starts.
		String[] size = System.getProperty("size", "720x1280").split("x");
		int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);

		LiveWallpaperService.LiveWallpaperEngine preview = start(service, true, width, height);
		run(Duration.ofMillis(500));
		System.out.println("preview: " + Shadow.<ShadowEngine>extract(preview).getFramesDrawn() + " frames drawn; push registration id: " + GCMRegistrar.getRegistrationId(service));
		stop(preview);

		LiveWallpaperService.LiveWallpaperEngine home = start(service, false, width, height);
		// mRegisterTask may be null, so the test waits on it only when it is set.
		if (home.mRegisterTask != null)
			home.mRegisterTask.get();
		run(Duration.ofSeconds(1));
		// The page offset is applied only after the first second of frames has been drawn.
		scroll(home, Float.parseFloat(System.getProperty("offset", "0.5")), width);
		for (String point : System.getProperty("taps", width / 2 + "," + height / 2).split(";")) {
			String[] xy = point.split(",");
			tap(home, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			// 100 ms after each tap lets that tap's effect be drawn before the next tap.
			run(Duration.ofMillis(100));
		}
		run(Duration.ofMillis(200));
		ShadowEngine surface = Shadow.extract(home);
		save(surface.getSurface(), "target/wallpaper.png");
		System.out.println("home screen: " + surface.getFramesDrawn() + " frames drawn, " + soundsPlayed() + " sounds played; registered on server: " + GCMRegistrar.isRegisteredOnServer(service) + "; wrote target/wallpaper.png");
		stop(home);

		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		run(Duration.ofMillis(100));
		View window = settings.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the view draws itself into it.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		save(picture, "target/settings.png");
		System.out.println("settings screen: wrote target/settings.png");
	}

	private static void save(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
