package speed.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class SpeedMeterTest extends AppTest {
	private SpeedMeter meter;

	/** Opens the meter from the launcher: button1 for km/h, button2 for mph. */
	private void open(int button) throws Exception {
		meter = (SpeedMeter) press(launch(), button).get();
	}

	/** The host delivers a GPS fix with this speed, in m/s, this many metres north of the equator. */
	private void fix(float speed, double metres) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setSpeed(speed);
		location.setLatitude(metres / 111195);
		shadowOf(meter.getSystemService(LocationManager.class)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Map<String, ?> records() {
		return meter.getSharedPreferences("METERVIEW", 0).getAll();
	}

	@Test
	public void savesTheHundredthsWithTwoDigits() throws Exception {
		open(R.id.button1);
		meter.findViewById(R.id.button1).performClick();
		// The last timer tick before the fix is at 5.09 s.
		idleFor(11_090);
		fix(28, 0);
		assertEquals(Arrays.asList("5.09"), new ArrayList<>(records().values()));
	}
}
