/*
 * Static helpers that the tests import: main builds MainActivity with a given action and drives it
 * through setup, and the lookup helpers turn a flat kaomoji index into a list row and a column.
 * The list shows three kaomoji per row: row picks the row view for index / 3, and the column index
 * % 3 selects the id in the parallel arrays CELLS, TEXTS and COVERS. The click helpers idle the
 * main looper after each click, so handlers that post work have finished before a test asserts.
 * The dialog helpers act on the latest dialog only while it is showing; otherwise they fail with a
 * NullPointerException.
 */
package org.garvivo.android.simplekaomoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.garvivo.android.simplekaomoji.ui.activity.MainActivity;

/** Test helpers: start screens as the app does and reach into their lists and dialogs. */
final class Screens {
    /**
     * These three arrays are indexed by column, so entry i in each must belong to the same cell of
     * a row.
     */
    private static final int[] CELLS = {R.id.LayoutKaomoji01, R.id.LayoutKaomoji02, R.id.LayoutKaomoji03};
    private static final int[] TEXTS = {R.id.TextKaomoji01, R.id.TextKaomoji02, R.id.TextKaomoji03};
    private static final int[] COVERS = {R.id.ViewCover01, R.id.ViewCover02, R.id.ViewCover03};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    static ActivityController<MainActivity> main(String action) {
        Intent intent = new Intent(app(), MainActivity.class).setAction(action);
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity startMain() {
        return main(Intent.ACTION_MAIN).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A ListView has no child views until it has been measured and laid out; the tall 1080 x 20000
     * pixel layout attaches many rows at once.
     */
    private static View row(Activity activity, int index) {
        ListView list = activity.findViewById(R.id.ListKaomoji);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // getChildAt counts only the attached rows, so the adapter row is offset by the first
        // visible position; for example, index 5 gives row 1, and with the first visible row at 0
        // that is child 1, column 2.
        return list.getChildAt(index / 3 - list.getFirstVisiblePosition());
    }

    static View cell(Activity activity, int index) {
        return row(activity, index).findViewById(CELLS[index % 3]);
    }

    static String cellText(Activity activity, int index) {
        return ((TextView) row(activity, index).findViewById(TEXTS[index % 3])).getText().toString();
    }

    static boolean covered(Activity activity, int index) {
        return row(activity, index).findViewById(COVERS[index % 3]).getVisibility() == View.VISIBLE;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * getLatestDialog can return a dialog that has already been dismissed, so the isShowing check
     * turns that case into null.
     */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void dialogTap(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The most recently started activity's intent, taken off the list. */
    static Intent nextStarted() {
        // Gives null when no activity was started, which the tests use to assert that nothing was
        // launched.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Expected text for a cell, looked up the same way the app looks it up.
     */
    static String kaomoji(int category, int sub, int index) {
        return KaomojiCollection.getKaomojiText(app(), category, sub, index);
    }
}
