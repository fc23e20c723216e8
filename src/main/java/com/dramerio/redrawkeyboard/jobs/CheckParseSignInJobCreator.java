/*
 * Turns a job tag into a job instance: only "check-parse-sign-in-job" yields a
 * CheckParseSignInJob, and any other tag gives null.
 */
package com.dramerio.redrawkeyboard.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class CheckParseSignInJobCreator implements JobCreator
{
    @Override
    public Job create(String tag)
    {
        byte jobIndex = -1;
        switch (tag.hashCode())
        {
            case 2098477958:
                // The equals check confirms the tag, because a different string can have the same
                // hash.
                if (tag.equals("check-parse-sign-in-job"))
                {
                    jobIndex = 0;
                }
            default:
                break;
        }

        Job job;
        switch (jobIndex)
        {
            case 0:
                job = new CheckParseSignInJob();
                break;
            default:
                job = null;
        }

        return job;
    }
}
