/*
 * Returns the preferences DataStore that getSettingsStore reads from the context.
 */
package app.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

interface SettingsModule {
    fun provideSettingsStore(context: Context): DataStore<Preferences> = getSettingsStore(context)

}
