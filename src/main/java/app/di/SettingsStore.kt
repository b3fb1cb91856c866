package app.di

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate keeps one DataStore per process for "settingPrefs". A second
 * DataStore active on the same file fails when it is accessed.
 */
private val Context.dataStore by preferencesDataStore(name = "settingPrefs")


/**
 * Exposes the settings store as a function. This simply
 * delegates to the `dataStore` extension property on [Context].
 */
fun getSettingsStore(context: Context): DataStore<Preferences> {
    return context.dataStore
}
