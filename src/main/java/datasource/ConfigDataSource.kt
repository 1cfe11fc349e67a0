package datasource

import android.content.Context
import storage.PreferenceStore

/**
 * The event module's configuration store for the app of [appKey].
 */
class ConfigDataSource(context: Context, appKey: String) :
    PreferenceStore(context, IDENTIFIER, appKey, "event-config")
