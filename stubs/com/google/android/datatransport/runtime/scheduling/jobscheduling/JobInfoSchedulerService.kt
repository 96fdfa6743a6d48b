// Stand-in for Firebase data transport's job service: a JobService that does no work of its own.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    /**
     * This stub returns false and does no upload work, unlike the real data transport service,
     * which starts the upload job and returns true.
     */
    override fun onStartJob(params: JobParameters?): Boolean = false

    override fun onStopJob(params: JobParameters?): Boolean = false
}
