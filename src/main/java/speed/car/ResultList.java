/*
 * Lists every saved record from the "METERVIEW" shared preferences, one row per entry with the key
 * shown as the date and the value as the record, and lets the user delete a row after confirming
 * in a dialog. showList builds a new ListView and adapter on each call and installs it as the
 * content view. A row click stores that row's key in the key field, and the dialog's Yes handler
 * later removes that key from preferences and calls showList again to rebuild the list.
 */
package speed.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultList extends Activity {
	private static final String TAG = "result";
	private ListView listview;
	private String key;
	private Button mButton1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mButton1 = (Button) findViewById(R.id.button1);
		showList();
	}
	// -------Show ListView-------//
	public void showList() {
		try {
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			SharedPreferences sharedPreferences = getSharedPreferences("METERVIEW", MODE_PRIVATE);
			// The loop below casts each value to a String, so a value of any other type throws
			// before the list is built, and the catch at the end only logs it.
			Map<String, ?> items = sharedPreferences.getAll();
			Log.e(TAG, "How Many" + Integer.toString(items.size()));
			// Check Items Size
			if(items.size()==0){
				Map<String, String> temp = new HashMap<String, String>();
				temp.put("Date", "No Record");
				temp.put("Record", "");
				data.add(temp);
			}
			// Import data from SharedPreferences
			for (String s : items.keySet()) {
				Map<String, String> temp = new HashMap<String, String>();
				temp.put("Date", s);
				temp.put("Record", (String) items.get(s));
				data.add(temp);
			}
			// Create View
			listview = new ListView(this);
			// New Adapter & Bind Data
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.resultlist, new String[] { "Date", "Record",
							"Delete" },
					new int[] { R.id.mview1, R.id.mview2, R.id.button1 });
			// Refresh
			adapter.notifyDataSetChanged();
			// Set ListView
			listview.setAdapter(adapter);
			// Show ListView
			setContentView(listview);
			// Check ListView is Click
			listview.setClickable(true);
			listListener();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}
	// -------ListView Listener-------//
	public void listListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// get items at index
				Object o = listview.getItemAtPosition(position);
				// Create HashMap
				HashMap<String, String> items = (HashMap<String, String>) o;
				// The key is kept in a field because the dialog's click handler runs later and
				// reads it from there.
				key = items.get("Date");
				Log.e(TAG, key);
				ShowMsgDialog();

			}
		});
	}
	// -------Show Dialog-------//
	private void ShowMsgDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld
				.setMessage("Delete this Record ?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Delete Selected Records
								SharedPreferences sharedPreferences = getSharedPreferences(
										"METERVIEW", MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.remove(key);
								// commit writes synchronously, so the showList call that follows
								// reads the preferences without the deleted entry.
								editor.commit();
								// Refresh ListView
								showList();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

}
