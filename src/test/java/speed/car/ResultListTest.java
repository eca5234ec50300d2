/*
 * Tests the records screen against the "METERVIEW" preferences, where each key is a timestamp and
 * each value a time. open reaches ResultList the way a user does, through the launcher and then
 * the meter; rows reads what each list row shows, and delete taps a row and answers the
 * confirmation dialog.
 */
package speed.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ResultListTest extends AppTest {

	private static SharedPreferences records() {
		// The same store and name the meter writes its records to, so entries put here show up as
		// rows.
		return RuntimeEnvironment.getApplication().getSharedPreferences("METERVIEW", Context.MODE_PRIVATE);
	}

	/** Opens the records from the meter's button2, as the app does. */
	private static ResultList open() throws Exception {
		// Launcher button1 opens the km/h meter, whose own button2 then opens ResultList.
		return (ResultList) press(press(launch(), R.id.button1).get(), R.id.button2).get();
	}

	private static ListView list(ResultList results) {
		// Assumes the ListView is the only, first child of the content frame.
		return (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Each row as shown: its date, a space and its record. */
	private static List<String> rows(ResultList results) {
		ListView list = list(results);
		// Without this the ListView has created no row views and getChildCount would be zero.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.mview1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.mview2)).getText());
		}
		return rows;
	}

	/** Taps a row and answers the dialog with the given button. */
	private static void delete(ResultList results, int row, int answer) {
		shadowOf(list(results)).performItemClick(row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this Record ?", shadowOf(dialog).getMessage());
		dialog.getButton(answer).performClick();
		// Runs the work the dialog click posted to the main looper before the test checks the
		// store.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsEverySavedRecordOrNoRecord() throws Exception {
		// With no records a single row shows "No Record" and an empty second field, hence the
		// trailing space.
		assertEquals(Arrays.asList("No Record "), rows(open()));
		records().edit().putString("2026.12.01 10:00:00", "5.09")
				.putString("2026.12.02 11:30:00", "6.10").commit();
		// Compared as sets because the rows follow the store's map order, which is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("2026.12.01 10:00:00 5.09", "2026.12.02 11:30:00 6.10")),
				new HashSet<>(rows(open())));
	}

	@Test
	public void deletesTheTappedRecordOnlyOnYes() throws Exception {
		records().edit().putString("2026.12.01 10:00:00", "5.09")
				.putString("2026.12.02 11:30:00", "6.10").commit();
		ResultList results = open();
		delete(results, 0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, records().getAll().size());
		// The row that should survive is read before deleting row 0, so the test holds whatever
		// order the list uses.
		String kept = rows(results).get(1);
		delete(results, 0, AlertDialog.BUTTON_POSITIVE);
		// The same screen, not a reopened one, shows one row, so the deletion refreshes the list
		// in place.
		assertEquals(Arrays.asList(kept), rows(results));
		assertEquals(1, records().getAll().size());
	}
}
