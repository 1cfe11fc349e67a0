package ai.lorletro.common

/**
 * Lorletro parameters
 */
class LorletroParameter private constructor() {
    /**
     * Apart from FORCE_RESPONSE, each string here matches the key of the same name in
     * LorletroAttribute.
     */
    companion object {
        const val AD_COOLDOWN_SECONDS = "adCooldownSeconds"
        const val AD_PLACEMENT_ID = "adPlacementID"
        const val AD_PLACEMENT_POSITION = "adPlacementPosition"
        const val AD_PLACEMENT_TYPE = "adPlacementType"
        const val AD_TYPE = "adType"
        const val FORCE_RESPONSE = "forceResponse"
        const val REWARD_ITEMS = "rewardItems"
        const val STAGE = "stage"
        const val STAGE_RESULT = "stageResult"
        const val STAGE_TYPE = "stageType"
        const val TOTAL_FINISHED_STAGE = "totalFinishedStage"
    }
}
