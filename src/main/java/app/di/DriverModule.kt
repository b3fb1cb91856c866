package app.di

import driver.DriverFactory
import n4.d_2

interface DriverModule {
    /**
     * Driver creation is delegated entirely to DriverFactory.createDriver.
     */
    fun createDriverFromFactory(driverFactory: DriverFactory): d_2 = driverFactory.createDriver()
}
