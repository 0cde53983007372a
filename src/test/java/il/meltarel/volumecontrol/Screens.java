/*
 * Finds a list row by the text it shows and clicks it, searching each row's view tree depth first.
 */
package il.meltarel.volumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds and clicks what a person would see on a screen.
 */
final class Screens {

    private Screens() {
    }

    /** The row of a list whose text is the given one, or null. */
    static View row(RecyclerView list, String text) {
        // Only the rows the RecyclerView currently has as children are searched, so a row outside
        // its laid-out area gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void clickRow(RecyclerView list, String text) {
        View row = row(list, text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        // A row that holds a linearLayoutItem view is clicked on that view; any other row is
        // clicked itself.
        View target = row.findViewById(R.id.linearLayoutItem);
        (target != null ? target : row).performClick();
        // Idling runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean hasText(View view, String text) {
        // The whole text must match, case included.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
