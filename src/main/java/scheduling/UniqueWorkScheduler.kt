/*
 * Wraps WorkManager's unique work: callers pass the request, name and policy, and the policy
 * decides what happens when work with that name already exists.
 */
package scheduling

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/** Enqueues one-time work under a unique name through WorkManager. */
class UniqueWorkScheduler(private val workManager: WorkManager) {
    fun enqueueUniqueWork(request: OneTimeWorkRequest, name: String, policy: ExistingWorkPolicy) {
        workManager.enqueueUniqueWork(name, policy, request)
    }

    /**
     * defaultConstraints builds a new Constraints on each call.
     */
    companion object {
        /** Work that talks to the backend waits for a network connection. */
        fun defaultConstraints(): Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}
