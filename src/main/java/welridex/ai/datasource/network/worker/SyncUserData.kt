/*
 * Worker that refreshes the signed-in user's data and reruns the post-sign-in setup with
 * isFirstTime false. It stops after a fixed number of attempts, succeeds without work when signed
 * out, and asks WorkManager to retry on any exception.
 */
package welridex.ai.datasource.network.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.auth.AuthGateway
import app.model.isAuthenticated
import logging.Logger
import app.analytics.SignInSetup
import app.network.dto.UserDataRepository

class SyncUserData(
    context: Context,
    workParams: WorkerParameters,
    private val postSignInSetup: SignInSetup,
    private val userDataSource: UserDataRepository,
    private val authGateway: AuthGateway
): CoroutineWorker(context, workParams) {

    companion object {}

    override suspend fun doWork(): Result {
        // runAttemptCount starts at 0, so runs 0, 1 and 2 do work and the fourth run fails for
        // good.
        if (runAttemptCount >= 3) {
            return Result.failure()
        }
        Logger.debug("Worker ${SyncUserData::class.java.simpleName} started")

        val authState = authGateway.getAuthStatus()
        // Being signed out counts as success, so WorkManager does not retry.
        if (!authState.isAuthenticated()) {
            Logger.info("sync_user_data User is not authorized")
            return Result.success()
        }

        try {
            val myUser = userDataSource.getUser()
            // A null user makes requireNotNull throw, and the catch below turns that into a retry.
            postSignInSetup.setupPostSignInProcess(requireNotNull(myUser), isFirstTime = false)

            Logger.info("sync_user_data User data synced successfully")
            return Result.success()
        } catch (e: Exception) {
            Logger.error("sync_user_data Error syncing user data", e)
            return Result.retry()
        }
    }

}
