/*
 * Stand-in for the swipe library com.loopeer.itemtouchhelperextension, which no registry here
 * serves: only what this app calls, written for it on recyclerview-v7's ItemTouchHelper.
 */
package com.loopeer.itemtouchhelperextension;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets a row whose holder is an {@link Extension} be swiped to the left by at most its action
 * width. A row swiped past half of that width opens fully and stays open until another row opens or
 * {@link #closeOpened()} is called; rows never swipe away.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {
    private final Callback mCallback;

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    /** Slides the opened row back. */
    public void closeOpened() {
        mCallback.open(null);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
        private RecyclerView.ViewHolder mOpened;

        /** Places the holder's sliding view dX pixels from where it rests. */
        public abstract void moveContent(RecyclerView.ViewHolder holder, float dX);

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            return makeMovementFlags(0, holder instanceof Extension ? LEFT : 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder holder) {
            return Float.MAX_VALUE;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            float width = ((Extension) holder).getActionWidth();
            if (isCurrentlyActive && dX < -width / 2) {
                open(holder);
            } else if (isCurrentlyActive && holder == mOpened) {
                open(null);
            }
            moveContent(holder, holder == mOpened ? -width : Math.max(dX, -width));
        }

        void open(RecyclerView.ViewHolder holder) {
            if (mOpened != null && mOpened != holder) {
                moveContent(mOpened, 0);
            }
            mOpened = holder;
        }
    }
}
