package ai.lorletro.common

/**
 * Lorletro contexts
 */
class LorletroContext private constructor() {
    /**
     * These keys have no "lorletro." prefix. Several match LorletroAttribute strings, such as
     * "level".
     */
    companion object {
        const val ATTRIBUTE = "attribute"
        const val FINISH_STAGE = "finishStage"
        const val HARD_CURRENCY = "hardCurrency"
        const val LEVEL = "level"
        const val SOFT_CURRENCY = "softCurrency"
        const val START_STAGE = "startStage"
        const val TOTAL_FINISHED_STAGE = "totalFinishedStage"
    }
}
