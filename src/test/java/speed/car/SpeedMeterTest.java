package speed.car;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeterTest {

	@Before
	public void setUp() {
		// The device's part: every sound has media info, so MediaPlayer.create returns a player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void opensTheMeterInTheUnitOfItsUrl() {
		assertEquals(colour(R.drawable.kmh), pixel(open("0100"), 190, 40));
		assertEquals(colour(R.drawable.mph), pixel(open("060"), 190, 40));
	}

	private SpeedMeter open(String url) {
		Intent intent = new Intent().putExtra("url", url);
		return Robolectric.buildActivity(SpeedMeter.class, intent).setup().get();
	}

	/** The colour MeterView draws at (x, y) dp. */
	private static int pixel(SpeedMeter meter, int x, int y) {
		MeterView mv = meter.findViewById(R.id.imageViewc);
		float scale = mv.getResources().getDisplayMetrics().density;
		Bitmap bitmap = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) (x * scale), (int) (y * scale));
	}

	/** The colour of a placeholder drawable. */
	private static int colour(int drawable) {
		return BitmapFactory.decodeResource(
				RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
	}
}
