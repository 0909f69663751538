/*
 * Exercises the engine's scene end to end on a 720x1280 surface. Pixels of the drawn frame are
 * matched against fixed colours, sprites are counted per layer through reflection, and taps, page
 * scrolls and preview mode are checked for their visible effect. Two tests drive Background and
 * Resources directly, with small bitmaps whose shifts can be traced by hand. The static size and
 * sprite helpers are also imported by the other test classes.
 */
package com.zalvovio.japansakuralivewallpaper;

import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.run;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.scroll;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.setVisible;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.soundsPlayed;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.start;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
	/**
	 * This screen size is shared by every engine test; RegistrationTest and SettingsTest import
	 * it.
	 */
	static final int WIDTH = 720, HEIGHT = 1280;
	private final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);

	@SuppressWarnings("unchecked")
	static List<Sprite> sprites(LiveWallpaperService.LiveWallpaperEngine engine) throws ReflectiveOperationException {
		// sprites is a private field of the engine, so reflection is used to reach the list the
		// engine holds.
		Field sprites = engine.getClass().getDeclaredField("sprites");
		sprites.setAccessible(true);
		return (List<Sprite>) sprites.get(engine);
	}

	static long spritesInLayer(LiveWallpaperService.LiveWallpaperEngine engine, int layer) throws ReflectiveOperationException {
		return sprites(engine).stream().filter(sprite -> sprite.getLayerID() == layer).count();
	}

	private static Bitmap surface(LiveWallpaperService.LiveWallpaperEngine engine) {
		return Shadow.<ShadowEngine>extract(engine).getSurface();
	}

	/**
	 * Reads the full pixel row at height y and looks for an exact ARGB match.
	 */
	private static boolean rowHas(Bitmap frame, int y, int colour) {
		int[] row = new int[frame.getWidth()];
		frame.getPixels(row, 0, row.length, 0, y, row.length, 1);
		return Arrays.stream(row).anyMatch(pixel -> pixel == colour);
	}

	private static boolean isHill(int pixel) {
		return pixel == Color.rgb(46, 94, 46);
	}

	private static boolean isLantern(int pixel) {
		// Accepts any strongly red, low-blue pixel rather than one exact colour.
		return Color.red(pixel) > 150 && Color.blue(pixel) < 60;
	}

	@Test
	public void visibleEngineDrawsEveryLayerUntilHidden() throws Exception {
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
		// Runs the drawing loop so the surface holds a frame before any pixel is read.
		run(Duration.ofMillis(100));
		Bitmap frame = surface(engine);
		assertTrue(rowHas(frame, 700, Color.rgb(142, 202, 230)));
		assertTrue(rowHas(frame, 300, Color.rgb(250, 250, 250)));
		assertTrue(isHill(frame.getPixel(WIDTH / 2, HEIGHT - 5)));
		assertTrue(isLantern(frame.getPixel(WIDTH / 2, HEIGHT / 4)));
		// Petals: the animationsNumber setting's default; the lantern: its spriteAmount entry.
		assertEquals(10, spritesInLayer(engine, 0));
		assertEquals(1, spritesInLayer(engine, 1));

		setVisible(engine, false);
		// The frame count is taken after hiding; the next 200 ms of looper time must add no
		// frames.
		int frames = Shadow.<ShadowEngine>extract(engine).getFramesDrawn();
		run(Duration.ofMillis(200));
		assertEquals(frames, Shadow.<ShadowEngine>extract(engine).getFramesDrawn());
	}

	@Test
	public void pageOffsetPansBackgroundsAndShiftsSprites() {
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
		// Page 0 gives an x offset of 0 and so shows the wallpaper's left part. The hill then
		// appears at the right edge but not at x 60, and the lantern has moved off the centre.
		scroll(engine, 0, WIDTH);
		run(Duration.ofMillis(40));
		assertTrue(isHill(surface(engine).getPixel(WIDTH - 20, HEIGHT - 5)));
		assertFalse(isHill(surface(engine).getPixel(60, HEIGHT - 5)));
		assertFalse(isLantern(surface(engine).getPixel(WIDTH / 2, HEIGHT / 4)));

		// Page 1 gives an x offset of -WIDTH (-720), the right part. The hill now shows at x 60
		// and the lantern reaches the left edge.
		scroll(engine, 1, WIDTH);
		run(Duration.ofMillis(40));
		assertFalse(isHill(surface(engine).getPixel(WIDTH - 20, HEIGHT - 5)));
		assertTrue(isHill(surface(engine).getPixel(60, HEIGHT - 5)));
		assertTrue(isLantern(surface(engine).getPixel(0, HEIGHT / 4)));
	}

	@Test
	public void previewCentresTheBackgrounds() {
		// In preview the backgrounds stay centred whatever the page, so page 0 still shows the
		// hill at both edges.
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, true, WIDTH, HEIGHT);
		scroll(engine, 0, WIDTH);
		run(Duration.ofMillis(40));
		assertTrue(isHill(surface(engine).getPixel(60, HEIGHT - 5)));
		assertTrue(isHill(surface(engine).getPixel(WIDTH - 60, HEIGHT - 5)));
	}

	@Test
	public void tapInTheMiddleThirdPlaysASoundWhenSoundsAreOn() throws Exception {
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
		// The point (100, 100) lies outside the middle third, so no sound plays.
		tap(engine, 100, 100);
		assertEquals(0, soundsPlayed());
		tap(engine, WIDTH / 2, HEIGHT / 2);
		assertEquals(1, soundsPlayed());
		// The switched-off soundsEnabled takes effect at the very next tap, with no restart.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("soundsEnabled", false).commit();
		tap(engine, WIDTH / 2, HEIGHT / 2);
		assertEquals(1, soundsPlayed());
	}

	@Test
	public void tapPushesANearbyPetalAway() throws Exception {
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
		Sprite petal = sprites(engine).get(0);
		// Up and left of the tap, in the world that the page offset of -WIDTH / 2 shows.
		petal.setXPosition(WIDTH / 2 + WIDTH / 2 - 60);
		petal.setYPosition(HEIGHT / 2 - 60);
		tap(engine, WIDTH / 2, HEIGHT / 2);
		run(Duration.ofMillis(20));
		// Both coordinates must fall, so the petal is pushed away from the tap, upward and to the
		// left.
		assertTrue(petal.getYPosition() < HEIGHT / 2 - 60);
		assertTrue(petal.getXPosition() < WIDTH - 60);
	}

	@Test
	public void tailingBackgroundWrapsWithoutAGapAndPendulumBackgroundTurns() {
		Context context = RuntimeEnvironment.getApplication();
		// A 100x10 blue band with one red pixel at x 0 marks where the band's origin lands.
		Bitmap band = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		band.eraseColor(Color.BLUE);
		band.setPixel(0, 5, Color.RED);
		// The screen is twice the band's width, so copies drawn past the band's own width can be
		// seen.
		Bitmap screen = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);

		// Layer 2 drifts 2 px a render: after 80 renders its shift of 160 has wrapped to 60.
		Background tailing = new Background(context, 1, band, 100, 10);
		for (int i = 0; i < 80; i++) {
			screen.eraseColor(Color.TRANSPARENT);
			tailing.render(canvas, 0, 0, 100, 10);
		}
		// With a shift of 60, copies are drawn at 60 and at 60 - 100 = -40, so x 0 to 99 is fully
		// covered; the loop checks that no column is transparent.
		assertEquals(Color.RED, screen.getPixel(60, 5));
		for (int x = 0; x < 100; x++)
			assertTrue(Color.alpha(screen.getPixel(x, 5)) > 0);

		// Layer 3 drifts 1 px a render and turns at (100 - 60) / 2 = 20: after 30 renders it is at 10.
		Background pendulum = new Background(context, 2, band, 100, 10);
		for (int i = 0; i < 30; i++) {
			screen.eraseColor(Color.TRANSPARENT);
			pendulum.render(canvas, 50, 0, 60, 10);
		}
		// The band is drawn at 50 + 10 = 60, so x 59 stays clear and the red origin sits at x 60.
		assertEquals(Color.TRANSPARENT, screen.getPixel(59, 5));
		assertEquals(Color.RED, screen.getPixel(60, 5));
	}

	@Test
	public void getBackgroundCutsTheBackgroundAtThatListingPositionToTheScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> assets = Arrays.asList(context.getAssets().list(""));
		// getBackground takes a position in the asset listing, so the test finds that position by
		// file name. The bitmap it returns is exactly the screen's size.
		Bitmap sky = Resources.getAnInstance().getBackground(assets.indexOf("background_1.png"), context, WIDTH, HEIGHT);
		assertEquals(WIDTH, sky.getWidth());
		assertEquals(HEIGHT, sky.getHeight());
		// A sprite asset's position gives null instead of a bitmap.
		assertNull(Resources.getAnInstance().getBackground(assets.indexOf("sprite_1.png"), context, WIDTH, HEIGHT));
	}
}
