/*
 * Tests lot selection and occupancy reporting against the running service. Each test signs in,
 * opens the lot list, taps a lot and then reads the status screen's labels or the backgrounds of
 * its three colour holders. Position 0 is North Lot and position 1 South Garage, in the order the
 * service lists them.
 */
package com.vallenix.lotcount;

import static com.vallenix.lotcount.AppDriver.await;
import static com.vallenix.lotcount.AppDriver.idle;
import static com.vallenix.lotcount.AppDriver.shown;
import static com.vallenix.lotcount.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.lotcount.fragments.LotStatusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LotTest {

    // the drawable each of the green, yellow and red holders has now
    static String holders(MainActivity activity) {
        // Each holder's background is traced back to the drawable resource it came from, and the
        // part after the first underscore of its entry name is kept, so an entry named like
        // holder_green gives green.
        int[] ids = {R.id.first_holder, R.id.second_holder, R.id.third_holder};
        String names = "";
        for (int id : ids) {
            int drawable = shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
            names += activity.getResources().getResourceEntryName(drawable).split("_")[1] + " ";
        }
        // trim drops the space added after the last name, giving e.g. "gray yellow gray".
        return names.trim();
    }

    static MainActivity pickLot(MainActivity activity, int position) throws Exception {
        activity.findViewById(R.id.lot_selection).performClick();
        // Waits for the list to exist and hold both lots, since its adapter is only set when the
        // getLotList answer arrives.
        await(() -> activity.findViewById(R.id.lot_list) != null
                && ((ListView) activity.findViewById(R.id.lot_list)).getCount() == 2);
        ListView list = activity.findViewById(R.id.lot_list);
        // A click by position reaches the fragment's item listener, which stores lots[position]
        // and pops back to the status screen.
        list.performItemClick(null, position, position);
        // A filled second label is taken as the sign that the status screen has shown the picked
        // lot's values.
        await(() -> shown(activity) instanceof LotStatusFragment && idle(activity)
                && !text(activity, R.id.second_label).isEmpty());
        return activity;
    }

    @Test
    public void picksALot() throws Exception {
        MainActivity activity = AppDriver.signIn("1001");
        // Before any pick the lot info shows placeholders and zero spaces, and the occupancy row
        // is hidden.
        assertEquals("??\nTotal 0 spaces.", text(activity, R.id.lot_info));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lot_occupancy_holder).getVisibility());

        pickLot(activity, 1);
        assertEquals("South Garage\nTotal 400 spaces.", text(activity, R.id.lot_info));
        assertEquals("50%", text(activity, R.id.second_label));
        assertEquals("90%", text(activity, R.id.third_label));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lot_occupancy_holder).getVisibility());
    }

    @Test
    public void reportsAColour() throws Exception {
        MainActivity activity = pickLot(AppDriver.signIn("1001"), 1);
        // Tapping the second holder reports yellow; only that holder turns from gray to its
        // colour.
        activity.findViewById(R.id.second_holder).performClick();
        await(() -> holders(activity).equals("gray yellow gray"));
    }

    @Test
    public void reportsACount() throws Exception {
        // North Lot: 200 spaces, yellow from 60%, red from 85%
        MainActivity activity = pickLot(AppDriver.signIn("1001"), 0);
        // After minus the field reads 0; two plus presses then read 50, so 25 each.
        activity.findViewById(R.id.minusbutton).performClick();
        assertEquals("0", text(activity, R.id.spacefield));
        activity.findViewById(R.id.plusbutton).performClick();
        activity.findViewById(R.id.plusbutton).performClick();
        assertEquals("50", text(activity, R.id.spacefield));
        activity.findViewById(R.id.submit_space_count).performClick();
        // 50 of 200 is 25%, below the 60% yellow threshold, so green shows.
        await(() -> holders(activity).equals("green gray gray"));

        ((TextView) activity.findViewById(R.id.spacefield)).setText("130");
        activity.findViewById(R.id.submit_space_count).performClick();
        // 130 of 200 is 65%, at least 60% and under 85%, so yellow shows.
        await(() -> holders(activity).equals("gray yellow gray"));

        ((TextView) activity.findViewById(R.id.spacefield)).setText("170");
        activity.findViewById(R.id.submit_space_count).performClick();
        // 170 of 200 is 85%, which reaches the red threshold.
        await(() -> holders(activity).equals("gray gray red"));
    }
}
