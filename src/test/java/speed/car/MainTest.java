/*
 * Launches the app, presses each launcher button and checks the opened meter draws the km/h or mph
 * badge at (190, 40) dp.
 */
package speed.car;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class MainTest extends AppTest {

	@Test
	public void launcherButtonsOpenTheMeterInKmhAndMph() throws Exception {
		Activity main = launch();
		SpeedMeter kmh = (SpeedMeter) press(main, R.id.button1).get();
		assertEquals(colour(R.drawable.kmh), pixel(kmh, 190, 40));
		SpeedMeter mph = (SpeedMeter) press(main, R.id.button2).get();
		assertEquals(colour(R.drawable.mph), pixel(mph, 190, 40));
	}
}
