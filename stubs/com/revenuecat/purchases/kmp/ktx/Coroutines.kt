// Stands in for RevenueCat's coroutine helpers (com.revenuecat.purchases:purchases-kmp-core, package ktx).
package com.revenuecat.purchases.kmp.ktx

import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.CustomerInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SuccessfulLogin(val customerInfo: CustomerInfo, val created: Boolean)

/**
 * A failed login throws a plain Exception with only the error message, where the library throws
 * PurchasesException holding the PurchasesError.
 */
suspend fun Purchases.awaitLogIn(appUserID: String): SuccessfulLogin = suspendCoroutine { cont ->
    logIn(appUserID, onError = { error -> cont.resumeWith(Result.failure(Exception(error.message))) }) { info, created ->
        cont.resume(SuccessfulLogin(info, created))
    }
}
