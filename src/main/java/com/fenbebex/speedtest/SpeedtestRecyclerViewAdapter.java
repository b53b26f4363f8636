/*
 * Shows every stored speed test as a swipeable list item. A background thread reads all rows from
 * Database and posts one Message per record to a Handler on the adapter's thread, so the list is
 * only appended to there. Each load is numbered, so results from a superseded load are ignored. A
 * broadcast callback starts a fresh load. Swiping an item reveals one action that marks the record
 * kept and one that deletes it; both change the database on the handler thread and send a local
 * broadcast rather than editing the list directly.
 */
package com.fenbebex.speedtest;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.speedtest.database.Database;
import com.fenbebex.speedtest.database.SpeedTest;
import com.fenbebex.speedtest.receivers.MyLocalBroadcastReceiver;
import com.loopeer.itemtouchhelperextension.Extension;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the stored speed test records.
 */
public class SpeedtestRecyclerViewAdapter extends RecyclerView.Adapter<SpeedtestRecyclerViewAdapter.ViewHolder> implements Handler.Callback, MyLocalBroadcastReceiver.OnNewRecordingListener {

    public final static int ITEM_TYPE_RECYCLER_WIDTH = 1000;
    /**
     * The only view type getItemViewType returns.
     */
    public final static int ITEM_TYPE_ACTION_WIDTH = 1001;
    private static int WHAT_NOTIFY_CHANGES = 1;
    private List<SpeedtestRecord> mValues;
    private final Context context;
    private Handler handler;
    private ItemTouchHelperExtension mItemTouchHelperExtension;
    /**
     * Number of loads started so far; each load tags its messages with the value loads had just
     * after incrementing, and handleMessage keeps only messages whose tag equals the current
     * value.
     */
    private int loads;

    /**
     * Runs on the thread that created the handler, so mValues only grows there. A message may
     * carry a record, the notify flag, or both. Messages of an older load than the last (arg1)
     * are dropped. Returning false lets the Handler's own handleMessage run as well, and that does
     * nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Example: a broadcast starts load 2 while load 1 is still sending; load 1's remaining
        // messages carry arg1 1, which differs from loads 2, so they are dropped and rows are not
        // listed twice.
        if(msg.arg1 != loads){
            return false;
        }
        if(msg.obj!=null){
            mValues.add((SpeedtestRecord) msg.obj);
        }
        if(msg.what == WHAT_NOTIFY_CHANGES){
            notifyDataSetChanged();
        }
        return false;
    }

    public SpeedtestRecyclerViewAdapter(Context context) {
        this.context = context;
        // Handler(this) binds to the Looper of the constructing thread, so the adapter must be
        // built on a thread that has one; every message and posted runnable then runs on that
        // thread.
        this.handler = new Handler(this);
        // With eachChange true, the first load redraws after every record, so rows appear one by
        // one.
        loadAdapter(context, true);
    }

    // Reads all records on a background thread and hands each one to the handler
    private void loadAdapter(final Context context, final boolean eachChange){
        // The list is replaced and shown right away on the calling thread. Records are appended
        // later by handleMessage, one message per record.
        this.mValues = new ArrayList<SpeedtestRecord>();
        notifyDataSetChanged();
        // Incremented before the thread starts, so messages from any earlier load already fail the
        // check in handleMessage. The value is copied into a final local so the background thread
        // tags with this load's number and not with whatever loads holds later.
        final int load = ++loads;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs off the handler thread; the Database methods are synchronized, so this
                // waits while another call holds the helper.
                ArrayList<SpeedTest> allRecords = Database.getInstance(context).getAllRecords();

                for(SpeedTest speedTest: allRecords){
                    SpeedtestRecord record = new SpeedtestRecord(speedTest);
                    Message msg = Message.obtain();
                    // With eachChange the record message also asks for a redraw; otherwise what
                    // stays 0, which is not WHAT_NOTIFY_CHANGES, and the record is appended
                    // silently.
                    if(eachChange){
                        msg.what = WHAT_NOTIFY_CHANGES;
                    }
                    msg.obj = record;
                    msg.arg1 = load;
                    handler.sendMessage(msg);
                }
                // An extra notify is needed when records were appended silently, and also when
                // there were no rows, because then no record message asked for a redraw. Example:
                // three rows with eachChange false give three silent appends and then one notify;
                // zero rows with eachChange true give only the notify.
                if(!eachChange || allRecords.size() == 0){
                    Message msg = Message.obtain();
                    msg.what = WHAT_NOTIFY_CHANGES;
                    msg.arg1 = load;
                    handler.sendMessage(msg);
                }
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swipe_item, parent, false);
        return new ItemSwipeWithActionWidthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Listeners are set again on every bind and read holder.mItem only when tapped, so a
        // recycled holder acts on whichever record is bound at tap time.
        holder.mItem = mValues.get(position);
        holder.mPing.setText(holder.mItem.getPing());
        holder.mDownload.setText(holder.mItem.getDownload());
        holder.mUpload.setText(holder.mItem.getUpload());
        // This is true for every holder made by onCreateViewHolder, which creates only this
        // subclass.
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            viewHolder.mActionViewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            // Posted to the handler, so this runs on the adapter's thread after
                            // the tap returns. Saving updates the existing row, because records
                            // loaded from Database have isNew false.
                            holder.mItem.getRecord().setKept(true);
                            holder.mItem.getRecord().save(context);

                            Intent intent = new Intent(LocalBroadcastActions.NEW_RECORDING_BROADCAST);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            // mItemTouchHelperExtension must have been set through
                            // setItemTouchHelperExtension before an action is tapped; here it
                            // closes the swiped item.
                            mItemTouchHelperExtension.closeOpened();
                        }
                    };
                    handler.post(runnable);
                }
            });
            viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Database database = Database.getInstance(context);
                            int id = holder.mItem.getRecord().getId();
                            // Only the database row is removed; mValues is not touched here, so
                            // the item stays in the list until a reload replaces it.
                            database.removeRecord(id);
                            Intent intent = new Intent(LocalBroadcastActions.RECORDING_DELETED_BROADCAST);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    };
                    handler.post(runnable);
                }
            });
        }


        // Both branches set the background color because holders are reused, and a stale green
        // color must not carry over to an unkept record.
        if(holder.mItem.getRecord().isKept()) {
            holder.keptLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.md_green_A400));
        }
        else{
            holder.keptLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.jagger));
        }

        // Wi-Fi records get the Wi-Fi icon and tint, and all others get the cell icon.
        if(holder.mItem.getRecord().isWifi()){
            holder.networkType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_network_wifi_24dp));
            holder.networkType.setColorFilter(ContextCompat.getColor(context, R.color.md_green_A700));
        }
        else{
            holder.networkType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_network_cell_24dp));
            holder.networkType.setColorFilter(ContextCompat.getColor(context, R.color.fanta));
        }

        float time = holder.mItem.getRecord().getTime().getTimeInMillis();

        holder.mTimeView.setText(String.format("%.2f", (time / 1000.0f / 60.0f)));

        // The date and clock-time patterns are read from string resources on every bind.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(context.getResources().getString(R.string.date_format));
        SimpleDateFormat timeFormatter = new SimpleDateFormat(context.getResources().getString(R.string.time_format));
        holder.mDateView.setText(dateFormatter.format(holder.mItem.getRecord().getTime().getTime()));
        holder.mTimeView.setText(timeFormatter.format(holder.mItem.getRecord().getTime().getTime()));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Needed before any action is tapped, because the keep action calls closeOpened on it.
     */
    public void setItemTouchHelperExtension(ItemTouchHelperExtension itemTouchHelperExtension) {
        mItemTouchHelperExtension = itemTouchHelperExtension;
    }

    @Override
    public int getItemViewType(int position) {
      return ITEM_TYPE_ACTION_WIDTH;
    }

    /**
     * Reloads all records: the emptied list is shown at once, and a single notify follows the
     * last record.
     */
    @Override
    public void OnBroadcastReceived(Intent intent) {
        loadAdapter(context, false);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public SpeedtestRecord mItem;
        public final LinearLayout keptLayout;
        public final TextView mPing;
        public final TextView mDownload;
        public final TextView mUpload;
        public final TextView mTimeView;
        public final TextView mDateView;

        public ImageView networkType;
        View mViewContent;
        public TextView textCategory;
        public TextView contactChar;
        public TextView pingText;
        public TextView downloadText;
        public TextView uploadText;
        public TextView date;
        public CardView card;
        View mActionContainer;

        /**
         * Finds the row's views by id once, so that binding only has to set their content.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            keptLayout = view.findViewById(R.id.kept);
            mPing = view.findViewById(R.id.ping);
            mDownload = view.findViewById(R.id.download);
            mUpload = view.findViewById(R.id.upload);
            mTimeView = view.findViewById(R.id.hour);
            mDateView = view.findViewById(R.id.date);
            card = itemView.findViewById(R.id.cardView);
            networkType = itemView.findViewById(R.id.network);
            mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mPing.getText() + "'";
        }
    }

    /**
     * The only holder type the adapter creates; it carries the two action views and reports the
     * swipe width through Extension.
     */
    class ItemSwipeWithActionWidthViewHolder extends ViewHolder implements Extension {
        View mActionViewDelete;
        View mActionViewRefresh;

        public ItemSwipeWithActionWidthViewHolder(View itemView) {
            super(itemView);

            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete);
            mActionViewRefresh = itemView.findViewById(R.id.view_list_repo_action_update);


        }

        @Override
        public float getActionWidth() {
            // Uses the laid-out width of the action container, so the value is 0 until the row has
            // been measured.
            return mActionContainer.getWidth();
        }
    }
}
