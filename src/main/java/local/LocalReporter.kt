package local

import android.content.Context

/**
 * The collector's reporter on the device.
 */
interface LocalReporter

class DefaultConfig(private val context: Context) : LocalReporter
