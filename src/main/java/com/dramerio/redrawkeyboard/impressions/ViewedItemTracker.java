/*
 * Records which positions of a LinearLayoutManager list have been on screen by polling the visible
 * range every 300 ms. A Timer tick posts to a Handler, so the layout manager is read on the thread
 * that built the tracker. A position counts as viewed once it is visible on two ticks in a row,
 * and onItemViewed fires once per position. resume and pause start and stop polling; pause saves
 * the viewed list, so a restart within five minutes carries it on.
 */
package com.dramerio.redrawkeyboard.impressions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramerio.tmelib.internal.kinesis.KinesisFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ViewedItemTracker {

    private Context context;

    protected LinearLayoutManager layoutManager;

    private Handler handler = new Handler();

    private SharedPreferences preferences;

    /**
     * Positions are kept as strings so that the Gson round trip stays an ArrayList<String>.
     */
    private ArrayList<String> viewedItems;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * shownFirst and shownLast hold the range seen on the previous tick, starting at 0..0.
     */
    private int shownFirst = 0;

    private int shownLast = 0;

    protected abstract String getStorageKey();

    protected abstract void onItemViewed(int position);

    public ViewedItemTracker(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;

        // Polling starts here, so a resume before any pause does nothing while the timer exists.
        startTimer();
    }

    public void resume() {
        startTimer();
    }

    public void pause() {
        stopTimer();
    }

    /**
     * Runs only while a timer exists. It saves a non-empty list under keys made from
     * getStorageKey, with a time in seconds, and commits synchronously. It then flushes the
     * Kinesis events held back since startTimer turned off auto-submit. An empty list leaves
     * earlier saved data as it was.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;

            if (viewedItems.size() > 0) {
                SharedPreferences.Editor editor = preferences.edit();
                Gson gson = new Gson();
                editor.putString("viewedItem" + getStorageKey(), gson.toJson(viewedItems));
                editor.putLong("viewedTime" + getStorageKey(), System.currentTimeMillis() / 1000);
                editor.commit();
            }

            KinesisFactory.submitEvents();
        }
        Log.d("GridLayoutFragment", "stop Timer " + getStorageKey());
    }

    private void startTimer() {
        // The timer check stops repeated resume calls from starting a second timer.
        if (context == null || timer != null)
            return;
        // An Activity context uses that activity's private preferences, and any other context uses
        // the "llmt" file, so saved lists do not carry over between the two.
        if (context instanceof Activity)
            preferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        else
            preferences = context.getSharedPreferences("llmt", Context.MODE_PRIVATE);

        try {
            // Events then wait until pause submits them; if this throws, no timer starts and
            // polling stays off.
            KinesisFactory.getInstance().disableAutoSubmit();
        } catch (Exception e) {
            Log.d("GridLayoutFragment", e.getMessage());

            return;
        }

        // Stored viewed items are only restored if they were saved less than five minutes ago.
        String items = preferences.getString("viewedItem" + getStorageKey(), null);
        Long time = preferences.getLong("viewedTime" + getStorageKey(), 0L);
        Long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        // E.g. saved at 1000 s and restarted at 1250 s, 250 is under 300, so the list is restored;
        // at 1400 s a new list starts.
        if (items != null && currentTimeInSeconds - time < 5 * 60) {
            Gson gson = new Gson();
            viewedItems = gson.fromJson(items, new TypeToken<ArrayList<String>>() {
            }.getType());
        } else {
            Log.d("GridLayoutFragment", "No stored elements for " + getStorageKey());
            viewedItems = new ArrayList<>();
        }

        Log.d("GridLayoutFragment", "started Timer " + getStorageKey());

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only schedules the work; the layout manager is read on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutManager != null) {
                            int first = layoutManager.findFirstVisibleItemPosition();
                            int last = layoutManager.findLastVisibleItemPosition();

                            // Positions that stayed visible since the previous tick count as viewed.
                            int dstart = 0, dend = 0;
                            // The two branches take the overlap of the current range with the
                            // previous one, e.g. previous 3..8 and now 5..10 mark 5 to 8.
                            if (first >= shownFirst && first <= shownLast) {
                                dstart = first;
                                dend = Math.min(last, shownLast);
                            } else if (last >= shownFirst && first <= shownLast) {
                                dstart = shownFirst;
                                dend = Math.min(last, shownLast);
                            }
                            if (dstart >= 0 && dend > 0) {
                                for (int index = dstart; index <= dend; index++) {
                                    if (!viewedItems.contains("" + index)) {
                                        viewedItems.add("" + index);
                                        onItemViewed(index);
                                    }
                                }
                            }
                            // Updated on every tick, so only positions visible on consecutive
                            // ticks are counted.
                            shownFirst = first;
                            shownLast = last;
                        }
                    }
                });
            }
        };

        // The first check runs after 50 ms, and after that one runs every 300 ms with a fixed
        // delay.
        timer.schedule(timerTask, 50, 300);
    }
}
