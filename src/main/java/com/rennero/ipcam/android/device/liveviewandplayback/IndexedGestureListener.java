/*
 * Adapts GestureDetector callbacks so one handler can serve several detectors. Each instance
 * carries the index fixed at construction and passes it, ahead of the event data, with every
 * single tap, scroll, fling and long press. With no listener, the boolean callbacks return false,
 * reporting the gesture as not consumed, and long presses are dropped.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class IndexedGestureListener extends GestureDetector.SimpleOnGestureListener {
    private int mIndex;
    private OnIndexedGestureListener mListener;

    public interface OnIndexedGestureListener {
        boolean onIndexedSingleTapUp(int index,MotionEvent e);

        boolean onIndexedScroll(int index, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onIndexedFling(int index,MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onIndexedLongPress(int index,MotionEvent e);
    }

    public IndexedGestureListener(int index,OnIndexedGestureListener listener) {
        mIndex = index;
        mListener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The listener's return value becomes the detector's result for this tap, so the listener
        // decides whether the event counts as handled.
        if(mListener!=null) {
            return mListener.onIndexedSingleTapUp(mIndex,e);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(mListener!=null) {
            mListener.onIndexedLongPress(mIndex,e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(mListener!=null) {
            return mListener.onIndexedScroll(mIndex,e1, e2, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(mListener!=null) {
            return mListener.onIndexedFling(mIndex,e1, e2, velocityX, velocityY);
        }
        return false;
    }
}
