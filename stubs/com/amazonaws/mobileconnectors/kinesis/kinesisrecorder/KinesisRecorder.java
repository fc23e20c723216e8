// Stand-in for the AWS Kinesis recorder com.amazonaws.mobileconnectors.kinesis.kinesisrecorder
// .KinesisRecorder (aws-android-sdk-kinesis is not served): records are kept in a file in the
// given directory, as the real recorder does, and submitting hands them to the log instead of
// sending them to Amazon Kinesis.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class KinesisRecorder {

    private final File records;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        directory.mkdirs();
        records = new File(directory, "records");
    }

    /** Keeps one record (a single line of data) for the stream until the next submit. */
    public synchronized void saveRecord(String data, String streamName) {
        try (Writer writer = new FileWriter(records, true)) {
            writer.write(streamName + "\t" + data.replace('\n', ' ') + "\n");
        } catch (IOException e) {
            Log.w("KinesisRecorder", "record not saved", e);
        }
    }

    public synchronized void submitAllRecords() {
        if (!records.exists())
            return;
        try (BufferedReader reader = new BufferedReader(new FileReader(records))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Log.i("KinesisRecorder", line);
            }
        } catch (IOException e) {
            Log.w("KinesisRecorder", "records not read", e);
            return;
        }
        records.delete();
    }
}
