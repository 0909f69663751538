package com.zalvovio.japansakuralivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Random;

/**
 * Main service class.
 * 
 */
public class LiveWallpaperService extends WallpaperService {

	/**
	 * Each new engine replaces this detector.
	 */
	ConnectionDetector cd;

	// In this method the Wallpaper Engine is initialized.
	@Override
	public Engine onCreateEngine() {

		return new LiveWallpaperEngine();
	}

	/**
	 * Main engine class.
	 */
	class LiveWallpaperEngine extends Engine {

		private Handler handler = new Handler(); // Handler.
		private Random randomGenerator = new Random(); // Random number
														// generator.
		private Runnable iteration = new Runnable() {

			@Override
			public void run() {
				Draw();
			}
		};

		private SharedPreferences prefs;

		// Preferences
		private boolean animationsEnabled;
		private int animationsNumber;

		// Data
		private float xOffset;
		private int xPixelOffset;

		private String[] layersCapacity;

		// Screen parameters
		private int displayHeight;
		private int displayWidth;

		// Objects container
		private ArrayList<Sprite> sprites;
		private ArrayList<Background> backgrounds;

		// Resource variables.
		private Resources resources;
		private boolean resourcesLoaded;

		private int soundCurrent;

		AsyncTask<Void, Void, Void> mRegisterTask;

		public LiveWallpaperEngine() {

			super();

			// The touch events are handled.
			this.setTouchEventsEnabled(true);
			// Reads the shared preferences.
			this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Internet availability.
			LiveWallpaperService.this.cd = new ConnectionDetector(getApplicationContext());
			// Entry i gives the sprite count for layer i when its random count does not apply.
			this.layersCapacity = getResources().getStringArray(R.array.spriteAmount);

			// Resources parameters.
			this.resourcesLoaded = false;
			// Getting singleton class
			resources = Resources.getAnInstance();

		}

		/**
		 * Executes when Live Wallpaper is created.
		 */
		public void onCreate(SurfaceHolder surfaceHolder) {

			// Registration is tried only while connected. Drawing starts either way.
			if (cd.isConnectingToInternet())
				this.Register();
			// Starts if the engine is created.
			this.handler.post(this.iteration);
		}

		// Registers the application on server
		private void Register() {
			// Make sure the device has the proper dependencies
			GCMRegistrar.checkDevice(getApplicationContext());
			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(getApplicationContext());
			// Registers the device
			final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
			// An empty id means this device has no registration yet.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			} else {
				// Checks if the device has already been registered.
				if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
					// Try to register again, but not on the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							ServerUtilities.register(getApplicationContext(), getResources().getString(R.string.name), getResources().getString(R.string.category), regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing the field lets onDestroy skip cancelling a task that has
							// already finished.
							mRegisterTask = null;
						}
					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}

		/**
		 * The iterations of rendering.
		 */
		void Draw() {

			// Each frame aims for 20 ms, so the time spent drawing is subtracted from the next
			// delay.
			long time_started = System.currentTimeMillis();

			final SurfaceHolder holder = this.getSurfaceHolder();
			Canvas canvas = null;

			try {
				canvas = holder.lockCanvas();
				// The canvas is not empty.
				if (canvas != null) {

					// Draws objects.
					for (int i = 0; i < (resources.grounds.size() > resources.sprites.size() ? resources.grounds.size() : resources.sprites.size()); i++) {

						// Renders the background in depending on state of its
						// graphics support.
						if (i < backgrounds.size())
							if (isPreview())
								backgrounds.get(i).render(canvas, -(backgrounds.get(i).getWidth() - this.displayWidth) / 2, -(backgrounds.get(i).getHeight() - this.displayHeight) / 2, this.displayWidth, this.displayHeight);
							else
								backgrounds.get(i).render(canvas, -(int) (xOffset * (backgrounds.get(i).getWidth() - this.displayWidth)), -(backgrounds.get(i).getHeight() - this.displayHeight) / 2, this.displayWidth, this.displayHeight);
						// Renders the sprites;
						if (i < resources.sprites.size())
							this.renderLayer(canvas, i);
					}
				}

				// Finally the canvas is releasing.
			} finally {
				if (canvas != null) {
					try {

						holder.unlockCanvasAndPost(canvas);
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
			}

			long elapsed = System.currentTimeMillis() - time_started;
			// Example: a 7 ms frame waits 13 ms. A frame slower than 20 ms is rescheduled at once.
			long delay = 20 - elapsed;

			if (delay < 0)
				delay = 0;

			// Dropping any pending iteration first keeps at most one queued, and none is queued
			// while hidden.
			this.handler.removeCallbacks(this.iteration);
			// The iteration of drawing is starts after returned delay.
			if (this.isVisible()) {

				this.handler.postDelayed(this.iteration, delay);
			}
		}

		/**
		 * Sprites live in a world twice the display width (0..2*displayWidth) and wrap when they
		 * leave it in their direction of travel.
		 */
		private void renderLayer(Canvas canvas, int i) {
			for (Sprite sprite : sprites) {
				if (sprite.getLayerID() == i) {

					if (sprite.getYPosition() > displayHeight && sprite.getYDirection() > 0) {
						sprite.setYPosition(-sprite.getHeight());
						if (sprite.isTrajectoryRandom())
							sprite.setXPosition(randomGenerator.nextInt(displayWidth * 2));
					} else if (sprite.getYPosition() < -sprite.getHeight() && sprite.getYDirection() < 0) {
						sprite.setYPosition(displayHeight);
						if (sprite.isTrajectoryRandom())
							sprite.setXPosition(randomGenerator.nextInt(displayWidth * 2));
					}

					// nextInt needs a positive bound, so displayWidth must be at least 3 here.
					if (sprite.getXPosition() > displayWidth * 2 && sprite.getXDirection() > 0) {
						sprite.setXPosition(-randomGenerator.nextInt(displayWidth / 3) - sprite.getWidth());
						if (sprite.isTrajectoryRandom())
							sprite.setYPosition(randomGenerator.nextInt(displayHeight));
					} else if (sprite.getXPosition() < -sprite.getWidth() && sprite.getXDirection() < 0) {
						sprite.setXPosition(displayWidth * 2);
						if (sprite.isTrajectoryRandom())
							sprite.setYPosition(randomGenerator.nextInt(displayHeight));
					}

					sprite.render(canvas, xPixelOffset);
				}
			}
		}

		/**
		 * The touch events handling.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Turns a touch's screen x into world x, matching the offset sprites are rendered
				// with.
				final float xOff = -this.xPixelOffset;

				// Sound plays only for taps in the middle third of the screen.
				if (event.getX() > (this.displayWidth / 3) && event.getX() < (this.displayWidth * 0.66) && event.getY() > (this.displayHeight / 3) && event.getY() < (this.displayHeight * 0.66)) {
					if (prefs.getBoolean("soundsEnabled", true)) {
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						float maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// The integer division drops the last digit of the level: 57 becomes 5, so
						// with a maximum of 15 the volume is 5 * 15 / 100 = 0.75.
						float value = (prefs.getInt("volumeLevel", 50) / 10) * maxVol / 100.f;
						if (resourcesLoaded)
							soundCurrent = resources.soundPool.play(resources.soundsIDs[this.randomGenerator.nextInt(resources.soundsIDs.length)], value, value, 1, 0, 1.f);
					}
				}
				if (sprites != null && sprites.size() > 0)
					for (Sprite sprite : sprites)
						if (sprite.isTrajectoryRandom()) {
							// Only random-trajectory sprites react. Each branch picks the quadrant
							// of the sprite's centre around the touch and pushes it away for
							// 10..19 steps. The vertical reach also uses half the display width.
							if (sprite.getXPosition() + sprite.getWidth() / 2 > xOff + event.getX() - this.displayWidth / 2 //
									&& sprite.getXPosition() + sprite.getWidth() / 2 < xOff + event.getX() //
									&& sprite.getYPosition() + sprite.getHeight() / 2 > event.getY() - this.displayWidth / 2 //
									&& sprite.getYPosition() + sprite.getHeight() / 2 < event.getY()) {
								sprite.setTempCounter(10 + this.randomGenerator.nextInt(10));
								sprite.setTempYDirection(-1);
								sprite.setTempXDirection(-1);
							} else if (sprite.getXPosition() + sprite.getWidth() / 2 < xOff + event.getX() + this.displayWidth / 2 //
									&& sprite.getXPosition() + sprite.getWidth() / 2 > xOff + event.getX() //
									&& sprite.getYPosition() + sprite.getHeight() / 2 > event.getY() - this.displayWidth / 2 //
									&& sprite.getYPosition() + sprite.getHeight() / 2 < event.getY()) {
								sprite.setTempCounter(10 + this.randomGenerator.nextInt(10));
								sprite.setTempYDirection(-1);
								sprite.setTempXDirection(1);
							} else if (sprite.getXPosition() + sprite.getWidth() / 2 < xOff + event.getX() + this.displayWidth / 2 //
									&& sprite.getXPosition() + sprite.getWidth() / 2 > xOff + event.getX() //
									&& sprite.getYPosition() + sprite.getHeight() / 2 < event.getY() + this.displayWidth / 2 //
									&& sprite.getYPosition() + sprite.getHeight() / 2 > event.getY()) {
								sprite.setTempCounter(10 + this.randomGenerator.nextInt(10));
								sprite.setTempYDirection(1);
								sprite.setTempXDirection(1);
							} else if (sprite.getXPosition() + sprite.getWidth() / 2 > xOff + event.getX() - this.displayWidth / 2 //
									&& sprite.getXPosition() + sprite.getWidth() / 2 < xOff + event.getX() //
									&& sprite.getYPosition() + sprite.getHeight() / 2 < event.getY() + this.displayWidth / 2 //
									&& sprite.getYPosition() + sprite.getHeight() / 2 > event.getY()) {
								sprite.setTempCounter(10 + this.randomGenerator.nextInt(10));
								sprite.setTempYDirection(1);
								sprite.setTempXDirection(-1);
							}
						}
			}
			super.onTouchEvent(event);
		}

		/**
		 * Adding necessary objects.
		 */
		private void addObjects() {

			sprites = new ArrayList<Sprite>();

			for (int i = 0; i < resources.sprites.size(); i++) {
				// A random-trajectory layer uses the "animationsNumber" setting when animations
				// are on. Every other layer uses its spriteAmount entry. Boolean.valueOf treats
				// anything but "true" as false.
				for (int n = 0; n < ((prefs.getBoolean("animationsEnabled", true) && Boolean.valueOf(getApplicationContext().getResources().getStringArray(R.array.trajectoryRandom)[i])) ? prefs
						.getInt("animationsNumber", 10) : Integer.valueOf(layersCapacity[i])); n++) {
					sprites.add(new Sprite(getApplicationContext(), i, resources.sprites.get(i), this.getPoint(i), 0));
				}
			}
			// Collects a garbage.
			System.gc();
		}

		private Point getPoint(int id) {
			Point p;
			try {
				// Each entry is "x/y" in percent. With width 720 and x = 10, x = 720 + 144 minus
				// half of one frame's width (bitmap width / spriteFrames).
				String[] pair = getResources().getStringArray(R.array.spritePosition)[id].split("/");
				// Preview uses half the width.
				int width = isPreview() ? this.displayWidth / 2 : this.displayWidth;
				int x = width + Integer.valueOf(pair[0]) * width * 2 / 100 - resources.sprites.get(id).getWidth() / Integer.valueOf(getApplicationContext().getResources().getStringArray(R.array.spriteFrames)[id]) / 2;
				int y = Integer.valueOf(pair[1]) * this.displayHeight / 100 + this.displayHeight / 2 - resources.sprites.get(id).getHeight() / 2;
				p = new Point(x, y);
			} catch (Exception exc) {
				// A missing or malformed entry, or zero frames, gives a random world position
				// instead.
				p = new Point(this.randomGenerator.nextInt(this.displayWidth * 2), this.randomGenerator.nextInt(this.displayHeight));
			}
			return p;
		}

		/**
		 * Called if the sizes of Live Wallpaper are changing.
		 */
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			// Assignment of display dimensions.
			this.displayHeight = height;
			// The sizes must be set before addObjects, because getPoint and renderLayer read them.
			this.displayWidth = width;

			// Resources are reloaded for the new size, and backgrounds and sprites are rebuilt
			// from them.
			resourcesLoaded = resources.loadResources(getApplicationContext(), width, height);

			backgrounds = new ArrayList<Background>();

			for (int i = 0; i < resources.grounds.size(); i++)
				this.backgrounds.add(new Background(getApplicationContext(), i, resources.grounds.get(i), this.displayWidth, this.displayHeight));

			// Adding all objects.
			this.addObjects();
			System.gc();

			super.onSurfaceChanged(holder, format, width, height);
		}

		/**
		 * Called if a wallpaper is switching to a next page. It needs for move
		 * the background.
		 */
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			this.xPixelOffset = xPixelOffset;
			// xOffset (0..1) pans the backgrounds. xPixelOffset shifts sprites and touch
			// coordinates.
			this.xOffset = xOffset;
		}

		/**
		 * Called if a surface is destroying. It needs to stop the iteration of
		 * drawing.
		 */
		public void onSurfaceDestroyed(SurfaceHolder holder) {

			// The sound pool is used only after a successful load.
			if (resourcesLoaded)
				resources.soundPool.stop(soundCurrent);
			this.handler.removeCallbacks(this.iteration);

			super.onSurfaceDestroyed(holder);
		}

		/**
		 * There occurs starting or completing of iterations of drawing,
		 * depending on visibility of Live Wallpaper window ('true' of 'false').
		 */
		public void onVisibilityChanged(boolean visible) {

			if (visible) {
				// Obtains the changed (or not) application settings.
				prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
				// Compared with the last applied values. The field starts false, so the first time
				// it is shown with the default setting, sprites are built.
				if (prefs.getBoolean("animationsEnabled", true) != animationsEnabled) {
					if (prefs.getBoolean("animationsEnabled", true)) {
						// Reloads only when no sprite images are held.
						if(resources.sprites == null)
							resourcesLoaded = resources.loadResources(getApplicationContext(), displayWidth, displayHeight);
						addObjects();
					} else {
						// Rebuilding while disabled gives every layer its fixed spriteAmount
						// count.
						if (sprites != null) {
							sprites.clear();
							addObjects();
						}
					}
				} else {
					if (prefs.getBoolean("animationsEnabled", true) && prefs.getInt("animationsNumber", 10) != animationsNumber) {
						// Nothing is rebuilt before the first surface change has created the list.
						if (sprites != null) {
							sprites.clear();
							addObjects();
						}
					}
				}

				// Applying the current settings.
				animationsEnabled = prefs.getBoolean("animationsEnabled", true);
				animationsNumber = prefs.getInt("animationsNumber", 10);

				// Launching a new iteration of drawing.
				this.handler.post(this.iteration);

			} else {

				if (resourcesLoaded)
					resources.soundPool.stop(soundCurrent);
				this.handler.removeCallbacks(this.iteration);
				// Collects a garbage.
				System.gc();
			}
		}

		/**
		 * All resources are releasing and the iterations of drawing are
		 * stopping.
		 */
		@Override
		public void onDestroy() {
			if (resourcesLoaded)
				resources.soundPool.stop(soundCurrent);

			// Garbage collection!!!
			System.gc();

			this.handler.removeCallbacks(this.iteration);
			// The registration task clears this field when it finishes, so only a running task is
			// cancelled.
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}

			// GCMRegistrar.onDestroy is called only for a non-preview engine.
			if (!isPreview()) {
				GCMRegistrar.onDestroy(getApplicationContext());
			}

			System.gc();
		}
	}

}
