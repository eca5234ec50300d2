/*
 * Launcher screen whose two buttons each start SpeedMeter with a unit code in the "url" extra.
 * onCreate must inflate the layout and look up both buttons before buttonListener attaches the
 * listeners, and startMeter builds the explicit intent both clicks share.
 */
package speed.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen: button1 opens SpeedMeter in km/h (0-100), button2 in mph (0-60).
 */
public class Main extends Activity {
	private Button mButton1;
	private Button mButton2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		// Must follow the findViewById calls; run earlier, both fields would still be null and
		// setting the listeners would throw.
		buttonListener();
	}

	public void buttonListener() {
		mButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMeter(v, "0100");
			}
		});
		mButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMeter(v, "060");
			}
		});
	}

	// -------Open SpeedMeter; "0100" selects km/h, any other url mph-------//
	private void startMeter(View v, String url) {
		Intent myIntent = new Intent(v.getContext(), SpeedMeter.class);
		myIntent.putExtra("url", url);
		startActivity(myIntent);
	}
}
