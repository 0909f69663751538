/*
 * Checks the settings screen and how it links to the engine. The four preference keys must exist,
 * and the interstitial must be shown once its load completes. A SeekBar move must be stored as an
 * int under volumeLevel. The engine must pick up animationsNumber and animationsEnabled when it
 * becomes visible again.
 */
package com.zalvovio.japansakuralivewallpaper;

import static com.zalvovio.japansakuralivewallpaper.SceneTest.HEIGHT;
import static com.zalvovio.japansakuralivewallpaper.SceneTest.WIDTH;
import static com.zalvovio.japansakuralivewallpaper.SceneTest.spritesInLayer;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.run;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.setVisible;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@Test
	public void screenShowsTheFourSettingsAndTheInterstitialOnceLoaded() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		for (String key : new String[] { "soundsEnabled", "volumeLevel", "animationsEnabled", "animationsNumber" })
			assertNotNull(key, activity.findPreference(key));
		// InterstitialAd.loadAd delivers the ad through a message posted to the main looper, so
		// the looper must run before the show log can appear.
		run(Duration.ofMillis(10));
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.startsWith("Interstitial shown")));
	}

	@Test
	public void movingABarStoresTheIntThatTheEngineReads() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		ListView list = activity.getListView();
		// The first bar in the list is the volume's.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows with no bar give null and are skipped.
			SeekBar bar = (SeekBar) list.getChildAt(i).findViewById(R.id.seekBarPrefSeekBar);
			if (bar != null) {
				// setProgress from code still reaches onProgressChanged, which persists the int.
				bar.setProgress(30);
				break;
			}
		}
		// The fallback 50 differs from 30, so the test fails if nothing was stored. getInt throws
		// ClassCastException if the value was stored as a String.
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(activity).getInt("volumeLevel", 50));
	}

	@Test
	public void wallpaperVisibleAgainFollowsTheAnimationSettings() throws Exception {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

		prefs.edit().putInt("animationsNumber", 25).commit();
		// The engine is hidden and shown after each write, so it reads the new values on becoming
		// visible.
		setVisible(engine, false);
		setVisible(engine, true);
		assertEquals(25, spritesInLayer(engine, 0));

		prefs.edit().putBoolean("animationsEnabled", false).commit();
		setVisible(engine, false);
		setVisible(engine, true);
		assertEquals(0, spritesInLayer(engine, 0));
		// With animations off, the layer 0 petals are gone, but layer 1's single sprite remains.
		assertEquals(1, spritesInLayer(engine, 1));
	}
}
