/*
 * Delegates SqlDriver creation to the DriverFactory passed in.
 */
package app.di

import app.cache.DriverFactory
import app.cash.sqldelight.db.SqlDriver

interface DriverModule {
    fun createDriverFromFactory(driverFactory: DriverFactory): SqlDriver = driverFactory.createDriver()
}
