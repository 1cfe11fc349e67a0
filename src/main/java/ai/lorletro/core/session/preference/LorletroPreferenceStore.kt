package ai.lorletro.core.session.preference

import android.content.Context

class LorletroPreferenceStore(context: Context, userId: String) :
    storage.PreferenceStore(context, "lorletro", userId, PREFERENCE_NAME) {

    companion object {
        /**
         * Passed to PreferenceStore along with the "lorletro" label and the given userId.
         */
        const val PREFERENCE_NAME = "lorletro-preference"
    }
}
