/*
 * Lets androidx.startup hand the Context to b_2.d at app start and return the b_2 object, with no
 * dependencies.
 */
package io.github.alexzhirkevich.compottie

import android.content.Context
import androidx.startup.Initializer
import za.b_2

class CompottieInitializer : Initializer<b_2> {
    override fun create(context: Context): b_2 {
        b_2.d(context)
        return b_2
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf()
    }
}
