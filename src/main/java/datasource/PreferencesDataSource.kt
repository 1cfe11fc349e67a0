package datasource

import android.content.Context
import storage.PreferenceStore

/**
 * The event module's preferences (the device UUID) for the app of [appKey].
 */
class PreferencesDataSource(context: Context, appKey: String) :
    PreferenceStore(context, IDENTIFIER, appKey, "event-preference")

internal const val IDENTIFIER = "lorletro"
