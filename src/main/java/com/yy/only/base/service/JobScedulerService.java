/*
 * Schedules a repeating job whose only work is to start DaemonService. Scheduling again with the
 * same jobId replaces the existing job. onStartJob returns false, so each run ends as soon as the
 * start request is made.
 */
package com.yy.only.base.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * A periodic job that starts DaemonService again, so the lock service comes back after the
 * process was killed.
 */
@TargetApi(21)
public class JobScedulerService extends JobService {
    public static int jobId = 1002;

    public static void scheduleJob(Context context) {
        // Runs every 15 minutes (900000 ms). The job is not persisted, so it does not survive a
        // reboot.
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, JobScedulerService.class))
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(false)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            startService(new Intent(this, DaemonService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
