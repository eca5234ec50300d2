/*
 * Base for the app's Robolectric tests: it drives screens through real launches and button clicks
 * rather than by building activities directly. launch resolves the package's launcher intent,
 * press clicks a view and follows whatever activity that click started, and both hand the intent
 * to open, which builds and resumes the named class. pixel renders MeterView into a bitmap and
 * colour reads a drawable's first pixel, so tests check what is drawn by comparing colours.
 */
package speed.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as its launcher does and opens each screen the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpDevice() {
		// The device's part: every sound has media info, so MediaPlayer.create returns a player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Builds and resumes the activity that an intent names. */
	protected static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		// The class comes from the intent's component, so only explicit intents work here; an
		// implicit one has no component and throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views are laid out and have a size.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Starts the app from its package's launch intent. */
	protected static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this opens whichever
		// activity is declared there, not a fixed class.
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
	}

	/** Presses a button and opens the activity that it starts. */
	protected static ActivityController<? extends Activity> press(Activity from, int button)
			throws Exception {
		from.findViewById(button).performClick();
		// If the click started nothing, getNextStartedActivity yields null and open fails.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The colour MeterView draws at (x, y) dp. */
	protected static int pixel(SpeedMeter meter, int x, int y) {
		MeterView mv = meter.findViewById(R.id.imageViewc);
		float scale = mv.getResources().getDisplayMetrics().density;
		Bitmap bitmap = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(bitmap));
		// Coordinates are in dp and scaled to pixels, e.g. at density 1.5, (190, 40) reads bitmap
		// pixel (285, 60).
		return bitmap.getPixel((int) (x * scale), (int) (y * scale));
	}

	/** The colour of a placeholder drawable. */
	protected static int colour(int drawable) {
		// Reads pixel (0, 0) only, so this matches what MeterView draws only when the drawable is
		// one solid colour.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				drawable).getPixel(0, 0);
	}
}
