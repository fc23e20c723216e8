/*
 * All state sits in one eagerly created instance behind static entry points. Tagging, setup and
 * submitting are synchronized on that instance, while the slow recorder calls run on one daemon
 * thread. Saves and submits therefore execute in the order they were queued, and a submit covers
 * every save queued before it. Each record is timestamped when it is tagged, but it gets the app
 * identity only when it is written on that thread, from the config TmeLib holds at that moment.
 */
package com.dramerio.tmelib.internal.kinesis;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.dramerio.tmelib.TmeLib;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends analytics events to Amazon Kinesis streams. Events tagged before setup wait in memory and
 * are recorded at setup. Every record carries its time and the app's identity from TmeLib's config. Recorded
 * events are submitted at once unless auto-submit was disabled; then submitEvents sends them.
 */
public class KinesisFactory {

    private static final KinesisFactory instance = new KinesisFactory();

    /**
     * Holds events tagged before setup as {stream, JSON text}. The timestamp is already in the
     * text, so buffered events keep their tag time.
     */
    private final List<String[]> pending = new ArrayList<>();
    /**
     * A single worker keeps saves and submits in queue order; it is a daemon thread, so it never
     * holds the process open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "tme-kinesis");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Null until setup; while it is null, record buffers events and submit does nothing.
     */
    private KinesisRecorder recorder;
    /**
     * Call disableAutoSubmit before setup to keep setup from submitting the buffered events.
     */
    private boolean autoSubmit = true;

    public static KinesisFactory getInstance() {
        return instance;
    }

    /**
     * Records are persisted under a "tme-kinesis" folder in the app's files dir; Cognito supplies
     * credentials for the given pool and region.
     */
    public static void setup(Context context, String cognitoPoolId, Regions region) {
        CognitoCachingCredentialsProvider credentials =
                new CognitoCachingCredentialsProvider(context, cognitoPoolId, region);
        instance.start(new KinesisRecorder(new File(context.getFilesDir(), "tme-kinesis"), region, credentials));
    }

    public static void tagEvent(String stream, JSONObject params) {
        instance.record(stream, params);
    }

    public static void tagEvent(String stream, String event, Map<String, String> params) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            // "event" goes in first, so a param of the same name replaces it; a null map throws
            // NullPointerException.
            for (Map.Entry<String, String> param : params.entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
            tagEvent(stream, json);
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * With no params, the event carries only its name; under org.json, a null value removes that
     * key.
     */
    public static void tagEvent(String stream, String event, ParamValue... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            for (ParamValue param : params) {
                json.put(param.name, param.value);
            }
            tagEvent(stream, json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void submitEvents() {
        instance.submit();
    }

    public synchronized void disableAutoSubmit() {
        autoSubmit = false;
    }

    private synchronized void start(KinesisRecorder kinesisRecorder) {
        recorder = kinesisRecorder;
        // Buffered events are queued in tag order, ahead of any new event, because the lock is
        // held throughout.
        for (String[] event : pending) {
            save(event[0], event[1]);
        }
        pending.clear();
        // One submit covers all buffered saves, since it is queued after them on the same thread.
        if (autoSubmit)
            submit();
    }

    private synchronized void record(String stream, JSONObject params) {
        String data;
        try {
            // Parsing the text makes a copy, so the caller's object does not get the timestamp;
            // the time is in ms since the epoch.
            data = new JSONObject(params.toString()).put("timestamp", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (recorder == null) {
            pending.add(new String[]{stream, data});
            return;
        }
        save(stream, data);
        // With auto-submit on, every tag queues its own submit right after its save.
        if (autoSubmit)
            submit();
    }

    private void save(final String stream, final String data) {
        // The recorder is captured at queue time, so the task uses the recorder that was set when
        // it was queued.
        final KinesisRecorder kinesisRecorder = recorder;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                kinesisRecorder.saveRecord(withIdentity(data), stream);
            }
        });
    }

    private synchronized void submit() {
        // A submit before setup is dropped, not deferred; with auto-submit off, buffered events
        // wait for a later submitEvents.
        if (recorder == null)
            return;
        final KinesisRecorder kinesisRecorder = recorder;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                kinesisRecorder.submitAllRecords();
            }
        });
    }

    /**
     * Identity keys are put last, so an event param named, for example, "store" or "project" is
     * replaced by the config value.
     */
    private static String withIdentity(String data) {
        TmeLib.Config config = TmeLib.getConfig();
        try {
            JSONObject json = new JSONObject(data);
            json.put("exportId", config.exportId);
            json.put("themeId", config.themeId);
            json.put("store", config.store);
            json.put("platform", config.platform);
            json.put("project", config.projectIdentifier);
            json.put("buildVersion", config.buildVersion);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Name/value pair for the varargs tagEvent.
     */
    public static class ParamValue {
        private final String name;
        private final String value;

        public ParamValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
