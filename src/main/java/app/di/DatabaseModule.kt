package app.di

import ka.j_2
import ka.p_2

import n4.d_2

interface DatabaseModule {

    /**
     * Uses the same ha.d_2.a entry point as createDatabase below.
     */
    fun createTimeProvider(): ia.c_2 = ia.h_2.a(ha.d_2.a)

    // The driver is not used here; the instance comes from the shared library entry point.
    fun createDatabase(driver: d_2): j_2 = p_2.a(ha.d_2.a)

}
