/*
 * Checks the push registration that an engine makes when it starts. An engine on a connected
 * device gets an id but is not yet marked registered on the server. An id the server refuses is
 * posted again on the next start, until a 2xx answer sets the flag. With no network no id is made,
 * yet frames are still drawn. Each test brings an engine up through WallpaperHost and reads the
 * result back through GCMRegistrar.
 */
package com.zalvovio.japansakuralivewallpaper;

import static com.zalvovio.japansakuralivewallpaper.SceneTest.HEIGHT;
import static com.zalvovio.japansakuralivewallpaper.SceneTest.WIDTH;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.run;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.start;
import static com.zalvovio.japansakuralivewallpaper.WallpaperHost.stop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {
	private final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);

	@Test
	public void connectedEngineWithNoIdGetsOne() {
		start(service, false, WIDTH, HEIGHT);
		assertNotEquals("", GCMRegistrar.getRegistrationId(service));
		// Getting an id does not by itself mark the device registered on the server.
		assertFalse(GCMRegistrar.isRegisteredOnServer(service));
	}

	@Test
	public void idNotOnTheServerIsPostedUntilTheServerTakesIt() throws Exception {
		List<String> bodies = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// property below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/register", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The first try fails, the next start's is taken.
			exchange.sendResponseHeaders(bodies.size() == 1 ? 500 : 200, -1);
			exchange.close();
		});
		server.start();
		// ServerUtilities.register reads this property in place of its built-in address.
		System.setProperty("registrationServer", "http://localhost:" + server.getAddress().getPort() + "/register");
		try {
			// Stores an id with the on-server flag false before any engine starts. The last
			// assertion expects this same id in the posted body.
			GCMRegistrar.register(service, "sender");
			String regId = GCMRegistrar.getRegistrationId(service);
			for (int i = 1; i <= 2; i++) {
				LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
				// Waits for the background registration, so the flag is read only after the POST
				// has its answer.
				engine.mRegisterTask.get();
				// Start 1 gets HTTP 500 and leaves the flag false; start 2 gets 200, and register
				// then sets it.
				assertEquals(i == 2, GCMRegistrar.isRegisteredOnServer(service));
				stop(engine);
			}
			// The second body is checked. The space in the name is form-encoded as +.
			assertEquals("regId=" + URLEncoder.encode(regId, "UTF-8") + "&name=Blossom+Scene&category=nature", bodies.get(1));
		} finally {
			// Cleared, so later tests in the same JVM fall back to the built-in address.
			System.clearProperty("registrationServer");
			server.stop(0);
		}
	}

	@Test
	public void withNoNetworkNothingIsRegisteredAndTheSceneStillDraws() {
		// With no active network, ConnectionDetector.isConnectingToInternet returns false.
		shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LiveWallpaperService.LiveWallpaperEngine engine = start(service, false, WIDTH, HEIGHT);
		run(Duration.ofMillis(100));
		assertEquals("", GCMRegistrar.getRegistrationId(service));
		// Drawing goes ahead without waiting on registration.
		assertTrue(Shadow.<ShadowEngine>extract(engine).getFramesDrawn() > 0);
	}
}
