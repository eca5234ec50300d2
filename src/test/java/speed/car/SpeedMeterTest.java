/*
 * Drives the meter screen through its timer, GPS fixes, clicks and sounds and checks what it draws
 * and saves. Every MediaPlayer the screen creates is recorded, so sounds gives the sounds in
 * creation order. fix feeds a location through the shadow LocationManager, idleFor advances the
 * main looper clock, and speed reads the three drawn digits back by colour. Each test opens a
 * fresh meter through the launcher, so the unit comes from the button pressed.
 */
package speed.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.view.View;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SpeedMeterTest extends AppTest {
	/**
	 * Parallel arrays: index i gives the i-th light's view and its lit and unlit drawables, three
	 * red, then orange, then green.
	 */
	private static final int[] LIGHTS = { R.id.imageView1, R.id.imageView2, R.id.imageView3,
			R.id.imageView4, R.id.imageView5 };
	private static final int[] ON = { R.drawable.lightred2, R.drawable.lightred2,
			R.drawable.lightred2, R.drawable.lightorange2, R.drawable.lightgreen2 };
	private static final int[] OFF = { R.drawable.lightred1, R.drawable.lightred1,
			R.drawable.lightred1, R.drawable.lightorange1, R.drawable.lightgreen1 };

	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<? extends Activity> controller;
	private SpeedMeter meter;

	@Before
	public void listenForSounds() {
		// Registered before any screen opens so the engine sound created in onCreate is caught
		// too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Opens the meter from the launcher: button1 for km/h, button2 for mph. */
	private void open(int button) throws Exception {
		controller = press(launch(), button);
		meter = (SpeedMeter) controller.get();
	}

	/** The host delivers a GPS fix with this speed, in m/s, about this many metres north. */
	private void fix(float speed, double metres) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setSpeed(speed);
		// Latitude in degrees is metres divided by 110 574, roughly the metres in one degree, so
		// fix(0, 20) lands about 20 m north of 0.
		location.setLatitude(metres / 110574);
		shadowOf(meter.getSystemService(LocationManager.class)).simulateLocation(location);
		// The location callback is posted, so the looper is idled before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void click(int button) {
		meter.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int background(int view) {
		// Gives the resource id the background was made from, so lights and buttons are compared
		// by drawable id.
		return shadowOf(meter.findViewById(view).getBackground()).getCreatedFromResId();
	}

	/** Asserts that the first lit lights are on and the others off. */
	private void assertLights(int lit) {
		for (int i = 0; i < LIGHTS.length; i++) {
			assertEquals(i < lit ? ON[i] : OFF[i], background(LIGHTS[i]));
		}
	}

	/** The raw sounds played so far, in order. */
	private List<Integer> sounds() {
		List<Integer> sounds = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			sounds.add(player.getSourceResId());
		}
		return sounds;
	}

	/** The three speed digits MeterView draws. */
	private String speed() {
		StringBuilder digits = new StringBuilder();
		// Samples x = 100, 130 and 160 dp. A pixel that matches no digit colour adds nothing, and
		// d0 + digit assumes d0 to d9 have consecutive ids.
		for (int x = 100; x <= 160; x += 30) {
			int shown = pixel(meter, x, 40);
			for (int digit = 0; digit <= 9; digit++) {
				if (colour(R.drawable.d0 + digit) == shown) {
					digits.append(digit);
				}
			}
		}
		return digits.toString();
	}

	private Map<String, ?> records() {
		return meter.getSharedPreferences("METERVIEW", Activity.MODE_PRIVATE).getAll();
	}

	@Test
	public void meterScreenPlaysTheEngineAndHidesButton3() throws Exception {
		open(R.id.button1);
		assertTrue(meter.findViewById(R.id.imageViewc) instanceof MeterView);
		assertTrue(meter.findViewById(R.id.adView2) instanceof AdView);
		assertEquals(View.INVISIBLE, meter.findViewById(R.id.button3).getVisibility());
		assertEquals(Arrays.asList(R.raw.ferrari), sounds());
	}

	@Test
	public void drawsEachFixInItsUnitUntilPaused() throws Exception {
		open(R.id.button1);
		fix(10, 0);
		// 10 m/s × 3.6 = 36 km/h, drawn as "036".
		assertEquals("036", speed());
		controller.pause();
		fix(20, 0);
		// Once paused, the screen keeps the old reading and does not draw the 20 m/s fix.
		assertEquals("036", speed());
		open(R.id.button2);
		fix(10, 0);
		// 10 m/s is about 22.4 mph, drawn as "022".
		assertEquals("022", speed());
	}

	@Test
	public void satelliteIconFollowsTheProviderStatus() throws Exception {
		open(R.id.button1);
		int[] states = { LocationProvider.AVAILABLE, LocationProvider.OUT_OF_SERVICE,
				LocationProvider.AVAILABLE, LocationProvider.TEMPORARILY_UNAVAILABLE };
		for (int state : states) {
			meter.onStatusChanged(LocationManager.GPS_PROVIDER, state, null);
			assertEquals(colour(state == LocationProvider.AVAILABLE ? R.drawable.satelliteon
					: R.drawable.satelliteoff), pixel(meter, 70, 80));
		}
	}

	@Test
	public void runCountsDownEachLightOnceThenDings() throws Exception {
		open(R.id.button1);
		click(R.id.button1);
		assertEquals(R.drawable.stop, background(R.id.button1));
		assertEquals(Arrays.asList(R.raw.ferrari, R.raw.start), sounds());
		for (int second = 1; second <= 5; second++) {
			// Each second lights one more light and creates one more wait sound.
			idleFor(1000);
			assertLights(second);
			assertEquals(second, Collections.frequency(sounds(), R.raw.wait));
		}
		// The minus sign marks the countdown, and goes once the timer passes zero.
		assertEquals(colour(R.drawable.dminus), pixel(meter, 60, 110));
		// The fifth light came at 5 s; 1.2 s later every light is off and ding has played.
		idleFor(1200);
		assertLights(0);
		// Colour 0 is a transparent pixel, so the minus sign is no longer drawn.
		assertEquals(0, pixel(meter, 60, 110));
		assertEquals(Arrays.asList(R.raw.ferrari, R.raw.start, R.raw.wait, R.raw.wait,
				R.raw.wait, R.raw.wait, R.raw.wait, R.raw.ding), sounds());
	}

	@Test
	public void timerTicksOnlyWhileTheScreenIsResumed() throws Exception {
		open(R.id.button1);
		click(R.id.button1);
		controller.pause();
		MeterView mv = meter.findViewById(R.id.imageViewc);
		shadowOf(mv).clearWasInvalidated();
		idleFor(1000);
		// While paused, a second passes without MeterView being invalidated, so the timer stands
		// still.
		assertFalse(shadowOf(mv).wasInvalidated());
		controller.resume();
		idleFor(1000);
		assertTrue(shadowOf(mv).wasInvalidated());
	}

	@Test
	public void stopEndsTheRunAndLaterFixesSaveNothing() throws Exception {
		open(R.id.button1);
		click(R.id.button1);
		// Stop comes after two lights, so only two wait sounds follow start.
		idleFor(2000);
		click(R.id.button1);
		assertEquals(R.drawable.start, background(R.id.button1));
		assertLights(0);
		// Six more seconds go by and the lights stay off, so stopping also ended the countdown.
		idleFor(6000);
		fix(30, 0);
		assertLights(0);
		assertEquals(Arrays.asList(R.raw.ferrari, R.raw.start, R.raw.wait, R.raw.wait,
				R.raw.wait), sounds());
		assertEquals(Collections.emptyMap(), records());
	}

	@Test
	public void reachingOneHundredKmhSavesTheTimeOnceAndEndsTheRun() throws Exception {
		open(R.id.button1);
		click(R.id.button1);
		// The last timer tick before the fixes is at 5.09 s.
		idleFor(11_090);
		// 27.7 m/s × 3.6 = 99.72 km/h, under 100, so nothing is saved; 27.78 m/s gives 100.008
		// km/h and saves.
		fix(27.7f, 0);
		assertEquals(Collections.emptyMap(), records());
		fix(27.78f, 0);
		assertEquals(1, records().size());
		Map.Entry<String, ?> record = records().entrySet().iterator().next();
		assertTrue(record.getKey().matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals("5.09", record.getValue());
		assertEquals(colour(R.drawable.lightok), pixel(meter, 20, 40));
		assertEquals(R.drawable.start, background(R.id.button1));
		assertEquals(R.raw.wait, (int) sounds().get(sounds().size() - 1));
		// A later, faster fix adds no second record because the run has already ended.
		idleFor(1100);
		fix(30, 0);
		assertEquals(1, records().size());
	}

	@Test
	public void mphRunEndsAtNinetySixKmh() throws Exception {
		open(R.id.button2);
		click(R.id.button1);
		idleFor(7000);
		// 26.6 m/s × 3.6 = 95.76 km/h, under 96; 26.7 m/s gives 96.12 km/h and ends the run.
		fix(26.6f, 0);
		assertEquals(Collections.emptyMap(), records());
		fix(26.7f, 0);
		assertEquals(1, records().size());
	}

	@Test
	public void averageSpeedFromTheStartFixEndsTheRun() throws Exception {
		open(R.id.button1);
		// The zero-speed fix before the start is the point the distance is measured from.
		fix(0, 0);
		click(R.id.button1);
		// About a second after zero: 20 m is about 75 km/h, 40 m about 150 km/h.
		idleFor(7000);
		fix(0, 20);
		assertEquals(Collections.emptyMap(), records());
		fix(0, 40);
		assertEquals(1, records().size());
	}

	@Test
	public void hiddenButton3SavesTheCurrentTime() throws Exception {
		open(R.id.button1);
		click(R.id.button1);
		idleFor(7000);
		// button3 is invisible, but performClick still runs its listener.
		click(R.id.button3);
		assertEquals(1, records().size());
	}
}
