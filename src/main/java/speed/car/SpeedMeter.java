/*
 * Times a standing-start acceleration run on the Android platform and shows it on a MeterView. A
 * press of the first button arms the run and starts a timer that re-posts itself every 100 ms. For
 * the first six seconds the timer lights five lamps one by one, then it draws the running time.
 * GPS fixes, requested while the activity is in the foreground, draw the current speed and end the
 * run once the instant speed or the average speed since the start point reaches the target; the
 * time is then written into shared preferences. The timer and the location callback share the run
 * flags, the start point and the elapsed time.
 */
package speed.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeedMeter extends Activity implements LocationListener {
	private static final String TAG = "meter";
    private MeterView mv;
    private LocationManager mLocMgr;
    /**
     * Fix taken as the start point when a run is armed. It is null when idle, or when no fix had
     * arrived before the press, and then no average speed is worked out.
     */
    private Location startLocation;
    /**
     * Latest GPS fix, kept so a press of the start button can copy it into startLocation.
     */
    private Location tempLocation;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;
    private TextView textView;
    private AdView adView;
    private Handler handler = new Handler();
    /**
     * Null until the first start press, which is how onResume knows whether to restart the timer.
     */
    private Long startTime;
    private boolean isKM = true;
    /**
     * True while a run is counting down or timing. The timer draws the clock only then, and the
     * location callback only ends a run then.
     */
    private boolean DRAWTIME = false;
    private long spentTime;
    private int seconds;
    private int hundredths;
    /**
     * Each lamp flag is set on a start press and cleared when its lamp lights, so each lamp and
     * its sound fire once per run.
     */
    private boolean signal1Pending,signal2Pending,signal3Pending,signal4Pending,signal5Pending;
    /**
     * startPending lets the start sound and lamp reset happen once per run. RECORDSAVE arms the
     * automatic save and is cleared after that save or on a manual stop.
     */
    private boolean startPending,RECORDSAVE;
    private float distanceMeter;
    MediaPlayer mp,mp2,mps;

    private Runnable updateTimer = new Runnable() {
        public void run() {
            // The 6000 ms offset makes spentTime negative for the first six seconds, which is the
            // light countdown. tcheck counts tenths of a second; for example, spentTime -4950
            // gives tcheck -49, seconds -4 and hundredths -95.
            spentTime = System.currentTimeMillis() - startTime - 6000;
            // seconds wraps at 60, so spentTime 65230 gives seconds 5 and hundredths 23.
            seconds = (int) (spentTime / 1000) % 60;
            hundredths = (int) (spentTime / 10) % 100;
            final int tcheck = (int) (spentTime / 100);
            SpeedMeter.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(DRAWTIME) {
                    	// Lamps light at 5, 4, 3, 2 and 1 s before zero: three red, then orange,
                    	// then green.
                    	if (tcheck < 0) {
                    		if(tcheck == -50 && signal1Pending){
                    			signal1Pending = false;
                        		iv1.setBackgroundResource(R.drawable.lightred2);
            	        		mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
            	        		mp.start();
                    		} else if(tcheck == -40 && signal2Pending){
                    			signal2Pending = false;
                        		iv2.setBackgroundResource(R.drawable.lightred2);
            	        		mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
            	        		mp.start();
                    		} else if(tcheck == -30 && signal3Pending){
                    			signal3Pending = false;
                        		iv3.setBackgroundResource(R.drawable.lightred2);
            	        		mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
            	        		mp.start();
                    		} else if(tcheck == -20 && signal4Pending){
                    			signal4Pending = false;
                        		iv4.setBackgroundResource(R.drawable.lightorange2);
            	        		mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
            	        		mp.start();
                    		} else if(tcheck == -10 && signal5Pending){
                    			signal5Pending = false;
								iv5.setBackgroundResource(R.drawable.lightgreen2);
	        	        		mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
	        	        		mp.start();
                    		}
                    	} else if (tcheck > 0) {
                         	if(startPending) {
                         		startPending = false;
                         		mp2 = MediaPlayer.create(getApplicationContext(), R.raw.ding);
                         		mp2.setVolume(3, 3);
                         		mp2.start();
								iv1.setBackgroundResource(R.drawable.lightred1);
								iv2.setBackgroundResource(R.drawable.lightred1);
								iv3.setBackgroundResource(R.drawable.lightred1);
								iv4.setBackgroundResource(R.drawable.lightorange1);
								iv5.setBackgroundResource(R.drawable.lightgreen1);
                         	}
                    	}
                        // drawClock also gets the negative values during the countdown.
                        mv.drawClock(seconds,hundredths,tcheck);
                    } else {
                        mv.drawActive();
                    }
                }
            });
            // The runnable re-posts itself every 100 ms until onPause and keeps ticking after a
            // stop, drawing the idle view while DRAWTIME is false.
            handler.postDelayed(this, 100);
        }
    };
    
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.meter);
        AdView adView = (AdView) findViewById(R.id.adView2);
        adView.loadAd(new AdRequest());

		// Only the extra "0100", in any letter case, selects km/h; any other value selects mph.
		String urlCode = getIntent().getStringExtra("url");
		if (urlCode.compareToIgnoreCase("0100") == 0) {
			isKM = true;
		} else {
			isKM = false;
		}
        
		mps = MediaPlayer.create(getApplicationContext(), R.raw.ferrari);
		mps.start();
		
		// set up widgets
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		mButton3 = (Button) findViewById(R.id.button3);
		// The manual save button stays hidden, so saves come from the location callback.
		mButton3.setVisibility(View.INVISIBLE);
		
		mv = (MeterView) findViewById(R.id.imageViewc);
		mv.setUnit(isKM);

		iv1 = (ImageView) findViewById(R.id.imageView1);
		iv2 = (ImageView) findViewById(R.id.imageView2);
		iv3 = (ImageView) findViewById(R.id.imageView3);
		iv4 = (ImageView) findViewById(R.id.imageView4);
		iv5 = (ImageView) findViewById(R.id.imageView5);
	
		buttonListener();
	
		// ready LocationManager
		
		textView = (TextView) findViewById(R.id.textView1);
		
		mLocMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		DRAWTIME = false;
	 }
    
    public void buttonListener() {
        mButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                	// The same button toggles between start and stop, chosen by DRAWTIME.
                	if (!DRAWTIME) {
                		DRAWTIME = true;
                		mp = MediaPlayer.create(getApplicationContext(), R.raw.start);
                		mp.start();
                		mButton1.setBackgroundResource(R.drawable.stop);
                		// All pending flags are set again so the countdown lamps and the start
                		// sound replay for this run.
                		signal1Pending = signal2Pending = signal3Pending = signal4Pending = signal5Pending = startPending = true;
	                	startTime = System.currentTimeMillis();
	                	// Removing before posting keeps a single timer chain running however often
	                	// start is pressed.
	                	handler.removeCallbacks(updateTimer);
	        			handler.post(updateTimer);
	        			mv.drawSetLight(false);
	        			RECORDSAVE = true;
	        			// Copying the last fix makes the start point the position at the press, as
	        			// old as the latest fix.
	        			startLocation = tempLocation;
                	} else {
                		Log.e(TAG, "meter stop");
	                	DRAWTIME = false;
	                	mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
                		mp.start();
                		mButton1.setBackgroundResource(R.drawable.start);
                		iv1.setBackgroundResource(R.drawable.lightred1);
            			iv2.setBackgroundResource(R.drawable.lightred1);
            			iv3.setBackgroundResource(R.drawable.lightred1);
            			iv4.setBackgroundResource(R.drawable.lightorange1);
            			iv5.setBackgroundResource(R.drawable.lightgreen1);
            			// A stopped run is disarmed, so no save happens until the next start.
            			RECORDSAVE = false;
            			startLocation = null;
                	}
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            }
        });
        
        mButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent myIntent;
                	myIntent = new Intent(v.getContext(), ResultList.class);
                    // ResultList is opened with the same "0100" extra and request code 0.
                    myIntent.putExtra("url", "0100");
        			startActivityForResult(myIntent, 0);
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            }
        });
        
        mButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                	SavePreferences();
                } catch (Exception e) {
                	Log.e(TAG, e.toString());
                }
            }
        });
    }
    
    public void onLocationChanged(Location location) {		
		float fspeed = (float) (location.getSpeed() * 3.6); // KM/h 변환
        tempLocation = location;
        float result=0;
        
        // distanceTo gives meters and spentTime is in ms, so meters times 3600 over ms is km/h;
        // for example, 500 m in 18000 ms gives 100. During the countdown spentTime is not positive
        // and the average stays 0.
        if(startLocation != null) {
        	distanceMeter = location.distanceTo(startLocation);
        	if(spentTime > 0) {
        		result =  (distanceMeter*3600)/spentTime;
        	}
        }
        
        // Both branches compare km/h values, against 100 in km mode and 96 in the other, where
        // only the displayed speed is scaled to mph.
        if(isKM){
    		mv.drawSpeed(fspeed);
    		if((fspeed >= 100 || result >= 100) && RECORDSAVE && DRAWTIME) {
				 // Clearing DRAWTIME first makes the timer show the idle view and keeps later
				 // fixes from saving again. The saved time is the last seconds and hundredths the
				 // timer computed.
				 DRAWTIME = false;
				 SavePreferences();
				 RECORDSAVE = false;
				 mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
				 mp.start();
				 mButton1.setBackgroundResource(R.drawable.start);
				 mv.drawSetLight(true);
			 }
		 }else
		 {
			 mv.drawSpeed((float) (fspeed * 0.62)); // mph 변환
			 if((fspeed >= 96 || result >= 96)  && RECORDSAVE && DRAWTIME) {
				 DRAWTIME = false;
				 SavePreferences();
				 RECORDSAVE = false;
				 mp = MediaPlayer.create(getApplicationContext(), R.raw.wait);
				 mp.start();
				 mButton1.setBackgroundResource(R.drawable.start);
				 mv.drawSetLight(true);
			 }
		 }
    }
    
    /**
     * The key is the current local time to the second, so two saves in the same second overwrite
     * each other.
     */
    private void SavePreferences(){
    	String code = mFormatter.format(new Date());
    	
    	// The hundredths always have two digits; for example, seconds 5 and hundredths 7 give "5.07".
    	String data = Integer.toString(seconds)
    			+ "." + String.format("%02d", hundredths);
    	
    	Log.e(TAG, "SAVEDATA "+code + "  " + data);
    	
    	// The "METERVIEW" file is private to the app, and commit writes it synchronously.
    	SharedPreferences prefs = getSharedPreferences("METERVIEW", Activity.MODE_PRIVATE);
 		SharedPreferences.Editor prefsEditor = prefs.edit();
 		prefsEditor.putString(code,data);
 		prefsEditor.commit();
    }
    
    public void onProviderDisabled(String newstatus) {    }
    public void onProviderEnabled(String newstatus) {    }
    /**
     * Out-of-service and temporarily-unavailable both turn the GPS indicator off. Only AVAILABLE
     * turns it on, and other statuses leave it as it is.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			mv.GPSStatus(false);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			mv.GPSStatus(false);
			break;
        case LocationProvider.AVAILABLE:
        	mv.GPSStatus(true);
      	break;
        }
    }
    protected void onResume() {
      // With 0 ms and 0 m, every fix is delivered. Updates, and the timer once a run has been
      // started, only run between onResume and onPause.
      mLocMgr.requestLocationUpdates(
          LocationManager.GPS_PROVIDER, 0, 0, this);
      if (startTime != null) {
          handler.post(updateTimer);
      }
      super.onResume();
    }

    protected void onPause() {
      // Stopping updates and the timer here pairs with onResume, so neither runs while the
      // activity is paused. startTime is kept, so the elapsed time after a resume includes the
      // paused span.
      mLocMgr.removeUpdates(this);
      handler.removeCallbacks(updateTimer);
      super.onPause();
    }
}
