/*
 * Renders a speedometer-style display from digit bitmaps: a three-digit speed, a unit badge, a
 * timer readout with an optional minus sign, a satellite icon and a record light. Callers push
 * state through the public setters (drawSpeed, drawClock, GPSStatus, drawSetLight, setUnit), each
 * of which stores a field that onDraw reads; all of them except setUnit also call invalidate so
 * the change is redrawn. init loads the bitmaps and the display density once, and every position
 * in onDraw is multiplied by that density so the layout scales with the screen.
 */
package speed.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;

public class MeterView extends View {
	private static final String TAG = "meterview";
	private Bitmap dminus,d0,d1,d2,d3,d4,d5,d6,d7,d8,d9,son,soff,lighton,lightoff,MPH,KMH,records;
	private Canvas canvas;
	private float[] mGeoMagnetic;
	private float[] mGravity;
	private float[] mR = new float[9];
	private float[] mOrientations;
	private float[] mValues = new float[3];
	private SensorManager mSensorMgr;

	private LocationManager mLocMgr;
	private GpsStatus mGpsStatus;
	private Iterable<GpsSatellite> mSatellites;

	/**
	 * The timer digits start as 0, -6 and 0 and tcheck starts at -1, so before the first drawClock
	 * call the timer shows a minus sign followed by 0 and 6, because convertDigital draws -6 with
	 * the 6 image.
	 */
	private int secTens = 0, secOnes = -6,sec2Tens = 0,sec2Ones=0;
	private boolean fTimeStop=false;
	private int tcheck=-1;

	private float scale;
	private boolean isKM;
	private boolean fGPS;
	private float fspeed;
	
	public MeterView(Context context) {
		super(context);
		init(context);
	}

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mLocMgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		mSensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		dminus = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.dminus);
		d0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d0);
		d1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d1);
		d2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d2);
		d3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d3);
		d4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d4);
		d5 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d5);
		d6 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d6);
		d7 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d7);
		d8 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d8);
		d9 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d9);
		son = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.satelliteon);
		soff = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.satelliteoff);
		lighton = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.lightok);
		lightoff = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.lightok);
		MPH = BitmapFactory.decodeResource(this.getResources(),R.drawable.mph);
		KMH = BitmapFactory.decodeResource(this.getResources(),R.drawable.kmh);
		records = BitmapFactory.decodeResource(this.getResources(),R.drawable.records);
		// The density converts the fixed coordinates in onDraw from dp to pixels; for example, 190
		// becomes 380 at a density of 2.0.
		scale = this.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas=canvas;
		if(isKM==true){
			canvas.drawBitmap(KMH,190 * scale,40 * scale,null);
		}
		else{
			canvas.drawBitmap(MPH,190 * scale,40 * scale,null);
		}//draw mph or kmh
		// The cast binds before the division, so the digits come from the truncated integer speed:
		// 123.7 gives 123 and a hundreds digit of 1, then (int)23.7 = 23 gives 2 and 3. A speed of
		// 1000 or more yields a hundreds value of 10, which convertDigital draws as the zero
		// image.
		int ispeed1=(int) fspeed/100;
		int ispeed2=(int) (fspeed-ispeed1*100)/10;
		int ispeed3=(int) (fspeed-ispeed1*100)%10;
		canvas.drawBitmap(convertDigital(ispeed1),100 * scale,40 * scale,null);
		canvas.drawBitmap(convertDigital(ispeed2),130 * scale,40 * scale,null);
		canvas.drawBitmap(convertDigital(ispeed3),160 * scale,40 * scale,null);
		
		// A negative tcheck marks a negative timer value, and the minus image is drawn to the left
		// of the tens digit.
		if(tcheck<0){
			canvas.drawBitmap(dminus,60 * scale, 110 * scale, null);
		}
		canvas.drawBitmap(convertDigital(secTens),90 * scale,110 * scale,null);
		canvas.drawBitmap(convertDigital(secOnes),120 * scale,110 * scale,null);
		// Only the tens digit of the second counter is drawn.
		canvas.drawBitmap(convertDigital(sec2Tens),160 * scale,110 * scale,null);
		if (fGPS == true) {
			canvas.drawBitmap(son, 30 * scale, 40 * scale, null);
		} 
		else{
			canvas.drawBitmap(soff, 30 * scale, 40 * scale, null);
		}
		if(fTimeStop==true){
			canvas.drawBitmap(lighton,17 * scale,36 * scale,null);
		}

	}
	//--------Check Draw Light for record--------//
	public void drawSetLight(boolean set){
		if(set==true){
			fTimeStop=true;
		}
		else{
			fTimeStop=false;
		}
		invalidate();
	}
	//--------Get Mile/Km-----------//
	public void setUnit(boolean unit){
		// Unlike the other setters this does not invalidate, so the unit badge changes only at the
		// next redraw.
		isKM=unit;
	}
	//-------Draw Active---------//
	public void drawActive() {
		invalidate(); 
	}
	//-------Draw Speed----------//
	public void drawSpeed(float speed){
		fspeed=speed;
		invalidate(); 
	}
	//-------GPS Status Icon----------//
	public void GPSStatus(boolean status){
		fGPS=status;
		invalidate(); 
	}
	//-------Draw Timer----------//
	public void drawClock(int sec,int sec2,int tchecksum) {
		// Java division truncates toward zero, so negative seconds keep their magnitude: -12 gives
		// -1 and -2, which convertDigital draws as 1 and 2, leaving the sign to the tcheck minus
		// image.
		secTens = sec / 10;
		secOnes = sec % 10;
		sec2Tens= sec2 /10;
		tcheck=tchecksum;
		invalidate(); 
	}

	/**
	 * Maps a digit to its bitmap; a negative digit uses the same image as its absolute value, and
	 * any value outside -9..9 falls to the default and returns a freshly decoded zero image.
	 */
	public Bitmap convertDigital(int digit) {
		Bitmap temp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.d0);
		switch (digit) {
		case 0:
			temp = d0;
			break;
		case 1:
		case -1:
			temp = d1;
			break;
		case 2:
		case -2:
			temp = d2;
			break;
		case 3:
		case -3:
			temp = d3;
			break;
		case 4:
		case -4:
			temp = d4;
			break;
		case 5:
		case -5:
			temp = d5;
			break;
		case 6:
		case -6:
			temp = d6;
			break;
		case 7:
		case -7:
			temp = d7;
			break;
		case 8:
		case -8:
			temp = d8;
			break;
		case 9:
		case -9:
			temp = d9;
			break;

		default:
			break;
		}
		return temp;
	}

}
