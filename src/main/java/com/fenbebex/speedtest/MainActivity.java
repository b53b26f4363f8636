/*
 * Sets up the list screen: a recycler view in a vertical linear layout, filled by the adapter,
 * with a swipe helper that slides a row's card aside to uncover its actions. The adapter also acts
 * as the listener of a local receiver that is registered in onCreate for the new-recording and
 * recording-deleted actions and unregistered in onDestroy.
 */
package com.fenbebex.speedtest;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenbebex.speedtest.receivers.MyLocalBroadcastReceiver;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

/**
 * Lists the stored records; a row swiped to the left opens on its keep and delete actions.
 */
public class MainActivity extends Activity {
    /**
     * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private MyLocalBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        SpeedtestRecyclerViewAdapter adapter = new SpeedtestRecyclerViewAdapter(this);
        list.setAdapter(adapter);

        // A swipe moves the holder's card, which uncovers the actions beneath it.
        ItemTouchHelperExtension itemTouchHelper = new ItemTouchHelperExtension(new ItemTouchHelperExtension.Callback() {
            // dX comes from the helper's onChildDraw already limited: minus the action width for
            // the opened row, and otherwise never further left than that width. The cast holds
            // only while every row's holder is the adapter's ViewHolder.
            @Override
            public void moveContent(RecyclerView.ViewHolder holder, float dX) {
                ((SpeedtestRecyclerViewAdapter.ViewHolder) holder).card.setTranslationX(dX);
            }
        });
        itemTouchHelper.attachToRecyclerView(list);
        adapter.setItemTouchHelperExtension(itemTouchHelper);

        receiver = new MyLocalBroadcastReceiver(adapter);
        IntentFilter filter = new IntentFilter(LocalBroadcastActions.NEW_RECORDING_BROADCAST);
        filter.addAction(LocalBroadcastActions.RECORDING_DELETED_BROADCAST);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Without this, the process-wide manager would keep the receiver, and through it the
        // adapter, after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
