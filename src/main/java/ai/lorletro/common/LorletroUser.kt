package ai.lorletro.common

/**
 * Lorletro data collection users
 */
class LorletroUser private constructor() {
    companion object {
        /**
         * The value is "externalUserID", not the bare name of the constant.
         */
        const val ID = "externalUserID"
    }
}
