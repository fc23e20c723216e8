/*
 * Runs a Google games sign-in once, later and on a connected network, when a stored flag asks for
 * it. scheduleJob queues the job under a tag that CheckParseSignInJobCreator maps back to this
 * class. onRunJob then reads the flag, starts the sign-in and clears the flag.
 */
package com.dramerio.redrawkeyboard.jobs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.inputmethod.dictionarypack.c;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;

import java.util.concurrent.TimeUnit;

public class CheckParseSignInJob extends Job
{
    /**
     * Each callback body is empty, so the job takes no action on how the sign-in ends.
     */
    private GoogleSignInInterface signInCallback = new GoogleSignInInterface()
    {
        @Override
        public Activity getSignInCallingActivity()
        {
            return null;
        }


        @Override
        public void onSignInFailed()
        {
        }


        @Override
        public void onSignInFailedNeedMoreInfo()
        {
        }


        @Override
        public void onSignInSuccessful()
        {
        }
    };


    public static int scheduleJob()
    {
        // The window starts and ends at 60 seconds. setUpdateCurrent makes a repeat call replace a
        // pending job with this tag instead of adding a second one. Returns the id given by
        // schedule().
        return new JobRequest.Builder("check-parse-sign-in-job").setExecutionWindow(TimeUnit.SECONDS.toMillis(60L), TimeUnit.SECONDS.toMillis(60L)).setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).setRequirementsEnforced(true).setUpdateCurrent(true).build().schedule();
    }


    @Override
    protected Job.Result onRunJob(Job.Params params)
    {
        Log.d("CheckParseSignInJob", "Running job...");
        // The default of false means the sign-in runs only when the flag was explicitly stored as
        // true. A missing flag skips it.
        SharedPreferences sharedPreferences = c.a(getContext());
        if (sharedPreferences.getBoolean("exception_parse_signup", false))
        {
            GoogleApiHelper.getInstance().startGamesApi(this.signInCallback, false);
            // Cleared once startGamesApi returns, so later runs skip the sign-in until the flag is
            // stored as true again.
            sharedPreferences.edit().putBoolean("exception_parse_signup", false).apply();
            return Job.Result.SUCCESS;
        }
        else
        {
            return Job.Result.SUCCESS;
        }
    }
}
