/*
 * Defines the string keys under which data-collection attributes are named. Each is a compile-time
 * constant in the companion object of a class whose private constructor keeps it from being
 * created. Being const val, every value is inlined where it is used, and Java code reads each one
 * as a static field on LorletroAttribute.
 */
package ai.lorletro.common

/**
 * Lorletro data collection attributes
 */
class LorletroAttribute private constructor() {
    companion object {
        const val ACHIEVEMENT_ID = "achievementID"
        const val ACTION = "action"
        /**
         * The ad and stage keys repeat the same strings found in LorletroParameter.
         */
        const val AD_COOLDOWN_SECONDS = "adCooldownSeconds"
        const val AD_PARTNERS = "adPartners"
        const val AD_PLACEMENT_ID = "adPlacementID"
        const val AD_PLACEMENT_POSITION = "adPlacementPosition"
        const val AD_PLACEMENT_TYPE = "adPlacementType"
        const val AD_TYPE = "adType"
        const val CART_ID = "cartID"
        const val CONTRIBUTION_MARGIN = "contributionMargin"
        const val CREDIT_CLASS = "creditClass"
        const val CREDIT_CURRENT = "creditCurrent"
        const val CREDIT_SPENT = "creditSpent"
        const val CREDIT_TYPE = "creditType"
        /**
         * CURRENCY and PRODUCT_CURRENCY share the string "currency", so one map cannot hold both
         * under separate keys, and a second put replaces the first.
         */
        const val CURRENCY = "currency"
        /**
         * The value is all lowercase, "datetime", unlike the camelCase of most other values here.
         */
        const val DATE_TIME = "datetime"
        const val DESCRIPTION = "description"
        const val IN_APP_PURCHASED = "inAppPurchased"
        const val IS_FIRST_PER_USER = "isFirstPerUser"
        const val IS_RENEWAL = "isRenewal"
        const val IS_REVENUE = "isRevenue"
        const val LABEL = "label"
        const val LEVEL = "level"
        const val LIST_ID = "listID"
        const val MAX_RATE = "maxRate"
        const val PERIOD = "period"
        const val PLACE = "place"
        const val PRODUCTS = "products"
        /**
         * The PRODUCT_ keys drop the prefix from their values, e.g. PRODUCT_BRAND_ID is "brandID"
         * and PRODUCT_NAME is just "name", so a constant name and the string it sends differ.
         */
        const val PRODUCT_BRAND_ID = "brandID"
        const val PRODUCT_BRAND_NAME = "brandName"
        const val PRODUCT_CATEGORY_ID = "categoryID"
        const val PRODUCT_CATEGORY_NAME = "categoryName"
        const val PRODUCT_CURRENCY = "currency"
        const val PRODUCT_ID = "productID"
        const val PRODUCT_LIST_ID = "productListID"
        const val PRODUCT_NAME = "name"
        const val PRODUCT_POSITION = "position"
        const val PRODUCT_PRICE = "price"
        const val PRODUCT_QUANTITY = "quantity"
        const val PURCHASE_ROUTE = "purchaseRoute"
        const val QUERY = "query"
        /**
         * RATE here is "rate", while LorletroCategory.RATE is the full event name "lorletro.rate".
         */
        const val RATE = "rate"
        const val RATE_ID = "rateID"
        const val RENEWAL_COUNT = "renewalCount"
        const val REWARD_ITEMS = "rewardItems"
        const val SCHEDULE_ID = "scheduleID"
        const val SCORE = "score"
        const val SHARED_CHANNEL = "sharedChannel"
        const val STAGE = "stage"
        const val STAGE_RESULT = "stageResult"
        const val STAGE_TYPE = "stageType"
        /**
         * Holds the same "totalFinishedStage" string as LorletroContext.TOTAL_FINISHED_STAGE.
         */
        const val TOTAL_FINISHED_STAGE = "totalFinishedStage"
        const val TOTAL_QUANTITY = "totalQuantity"
        const val TRANSACTION_ID = "transactionID"
        const val TRANSACTION_PAIRED_EVENT_CATEGORY =
            "transactionPairedEventCategory"
        const val TRANSACTION_PAIRED_EVENT_TIMESTAMP = "transactionPairedEventTimestamp"
        const val TRANSACTION_TYPE = "transactionType"
        const val TYPE = "type"
        const val VALUE = "value"
    }
}
