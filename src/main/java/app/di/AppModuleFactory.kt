/*
 * Builds the AppComponent behind AppModule::class.createAppModule(context).
 */
package app.di

import android.content.Context
import kotlin.reflect.KClass

fun KClass<AppModule>.createAppModule(context: Context): AppModule {
    return AppComponent(context)
}
