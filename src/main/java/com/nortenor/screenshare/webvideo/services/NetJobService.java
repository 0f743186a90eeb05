/*
 * Job that starts NetworkService each time it runs and then books its own next run through
 * AppUtils.scheduleNetJob, which keeps the work repeating.
 */
package com.nortenor.screenshare.webvideo.services;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.nortenor.screenshare.webvideo.utils.AppUtils;

@SuppressLint("SpecifyJobSchedulerIdRange")
public final class NetJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AppUtils.logEvent("castnet12345_","onStartJob");
        Intent intent = new Intent(this.getApplicationContext(), NetworkService.class);
        this.getApplicationContext().startService(intent);
        AppUtils.scheduleNetJob(this.getApplicationContext());
        // Returning false tells JobScheduler the work is already finished, because starting the
        // service returns at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks for the job to be rescheduled if it is stopped early.
        return true;
    }
}
