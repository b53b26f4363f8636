/*
 * Robolectric tests that start the app's launcher activity over a prepared table and check the
 * rows it shows, the keep and delete actions uncovered by a swipe, and the reload on local
 * broadcasts. Each test empties the shared Database singleton, stores records through store, then
 * calls launch. settle must follow every step that can start loading or animation: it runs the
 * main looper, joins threads started since the test began, and draws the list so the swipe helper
 * applies its translations. Swipes are fed to the list as synthetic touch events.
 */
package com.fenbebex.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.speedtest.database.Database;
import com.fenbebex.speedtest.database.SpeedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fixed timestamp, so the expected date and time strings are the same on every run.
     */
    private static final Calendar TIME = new GregorianCalendar(2026, 11, 16, 9, 30);
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Snapshot of the live threads taken before each test, so settle joins only threads started
     * afterwards.
     */
    private Set<Thread> threadsBefore;
    private RecyclerView list;

    @Before
    public void emptyTable() {
        // Passing true removes kept rows as well; the singleton outlives single tests, so without
        // this, rows from earlier tests would appear.
        Database.getInstance(context).removeAllRecords(true);
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /**
     * Download and upload are derived from ping, so each field of a row is distinct and traceable:
     * ping "12" gives "120.5" and "121".
     */
    private SpeedTest store(String ping, boolean wifi, boolean kept) {
        SpeedTest record = new SpeedTest();
        record.setPing(ping);
        record.setDownload(ping + "0.5");
        record.setUpload(ping + "1");
        record.setTime(TIME);
        record.setWifi(wifi);
        record.setKept(kept);
        record.save(context);
        return record;
    }

    /** Starts the activity that the package's launch intent names, as Android does. */
    private void launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the manifest's launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        list = activity.findViewById(R.id.list);
        settle();
    }

    /** Lets the adapter's loading thread and the main looper finish, then lays out and draws the list. */
    private void settle() throws InterruptedException {
        // Runs posted work first, since that can start a loading thread, then joins new threads
        // with default "Thread-" names for up to 5 seconds each.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // A second pass delivers what those threads posted back and lets the helper's release
        // animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A fixed 480 by 800 size keeps the number and position of laid-out rows the same on every
        // run.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        draw();
    }

    private void draw() {
        // The helper draws as an item decoration, so onChildDraw, and with it the card's
        // translation, runs only when the list is drawn.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, long downTime, long step, float x, float y) {
        // Event times advance 16 ms per step, so step 11 ends at downTime plus 176.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + step * 16, action, x, y, 0));
        draw();
    }

    private View swipeOpen(int position) throws InterruptedException {
        View row = list.getChildAt(position);
        // The gesture starts 10 px inside the row's right edge, halfway down the row.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, 0, x, y);
        // Ten moves of 30 px carry the pointer 300 px left; swipe threshold and escape velocity
        // are Float.MAX_VALUE, so the row opens past half its action width but never swipes away.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, downTime, step, x - 30 * step, y);
        }
        touch(MotionEvent.ACTION_UP, downTime, 11, x - 300, y);
        settle();
        return row;
    }

    private String text(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return context.getResources().getColor(id, null);
    }

    /**
     * Checks every bound field, formatting the expected date and time with the app's own pattern
     * resources.
     */
    private void assertRow(int position, SpeedTest record) {
        View row = list.getChildAt(position);
        assertEquals(record.getPing(), text(position, R.id.ping));
        assertEquals(record.getDownload(), text(position, R.id.download));
        assertEquals(record.getUpload(), text(position, R.id.upload));
        String datePattern = context.getString(R.string.date_format);
        assertEquals(new SimpleDateFormat(datePattern).format(TIME.getTime()), text(position, R.id.date));
        assertEquals(new SimpleDateFormat(context.getString(R.string.time_format)).format(TIME.getTime()), text(position, R.id.hour));
        assertEquals(color(record.isKept() ? R.color.md_green_A400 : R.color.jagger),
                ((ColorDrawable) row.findViewById(R.id.kept).getBackground()).getColor());
        ImageView network = row.findViewById(R.id.network);
        int icon = record.isWifi() ? R.drawable.ic_network_wifi_24dp : R.drawable.ic_network_cell_24dp;
        // The drawables are separate instances, so the icons are compared pixel by pixel.
        assertTrue(((BitmapDrawable) network.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) context.getDrawable(icon)).getBitmap()));
        int tint = color(record.isWifi() ? R.color.md_green_A700 : R.color.fanta);
        assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP), network.getColorFilter());
    }

    @Test
    public void showsEachStoredRecordAsARow() throws Exception {
        SpeedTest wifiKept = store("12", true, true);
        SpeedTest cellNotKept = store("30", false, false);

        launch();

        // Both rows fit in 800 px, so the child count equals the record count.
        assertEquals(2, list.getChildCount());
        assertRow(0, wifiKept);
        assertRow(1, cellNotKept);
    }

    @Test
    public void keepActionOfASwipedRowKeepsItsRecordAndClosesTheRow() throws Exception {
        SpeedTest record = store("12", true, false);
        launch();

        View row = swipeOpen(0);
        View card = row.findViewById(R.id.cardView);
        // An opened card sits left by exactly the width of the action container, within half a
        // pixel.
        assertEquals(-row.findViewById(R.id.view_list_repo_action_container).getWidth(), card.getTranslationX(), 0.5f);
        row.findViewById(R.id.view_list_repo_action_update).performClick();
        settle();

        // The stored row must change, not only the view.
        assertTrue(Database.getInstance(context).getRecord(record.getId()).isKept());
        record.setKept(true);
        assertRow(0, record);
        assertEquals(0f, card.getTranslationX(), 0f);
        // Checks both the old card and whatever view now fills position 0, since rebinding can use
        // a different holder.
        assertEquals(0f, list.getChildAt(0).findViewById(R.id.cardView).getTranslationX(), 0f);
    }

    @Test
    public void deleteActionOfASwipedRowRemovesItsRecord() throws Exception {
        SpeedTest deleted = store("12", true, false);
        SpeedTest other = store("30", false, false);
        launch();

        swipeOpen(0).findViewById(R.id.view_list_repo_action_delete).performClick();
        settle();

        // getRecord returns null for an id no row has.
        assertNull(Database.getInstance(context).getRecord(deleted.getId()));
        assertEquals(1, list.getChildCount());
        assertEquals(other.getPing(), text(0, R.id.ping));
    }

    @Test
    public void broadcastsReloadTheList() throws Exception {
        store("12", true, false);
        launch();

        SpeedTest added = store("30", false, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
        settle();
        assertEquals(2, list.getChildCount());
        assertRow(1, added);

        // The table is cleared directly; only the broadcast tells the adapter.
        Database.getInstance(context).removeAllRecords(true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_DELETED_BROADCAST));
        settle();
        assertEquals(0, list.getChildCount());

        // A scroll that comes before the reloaded records must not bind a row the reload dropped.
        for (int i = 0; i < 30; i++) {
            store("4" + i, true, false);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
        settle();
        // While this thread holds the database instance's monitor, a reload that synchronizes on
        // that instance cannot finish, so the scroll comes first.
        synchronized (Database.getInstance(context)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
            shadowOf(Looper.getMainLooper()).idle();
            // Scrolling 400 px brings rows into binding that only the reload's records can fill.
            list.scrollBy(0, 400);
        }
        settle();
        // After the reload finishes, all 30 records are listed, none lost or doubled.
        assertEquals(30, list.getAdapter().getItemCount());
    }
}
