/*
 * Lists the event names used for data collection as const strings in a companion object. The
 * private constructor keeps the class itself from being created, and Java callers see each name as
 * a static field.
 */
package ai.lorletro.common

/**
 * Lorletro data collection events
 */
class LorletroCategory private constructor() {
    /**
     * Every event name starts with "lorletro.". The ecommerce and user events use deeper dotted
     * paths, e.g. "lorletro.ecommerce.order.completed".
     */
    companion object {
        const val ACHIEVE_LEVEL = "lorletro.achieveLevel"
        /**
         * ADDED_TO_CART sits under the product path, "ecommerce.product", not under a cart path.
         */
        const val ADDED_TO_CART = "lorletro.ecommerce.product.addedToCart"
        const val ADD_PAYMENT_INFO = "lorletro.addPaymentInfo"
        const val ADD_TO_WISHLIST = "lorletro.addToWishlist"
        const val AD_CLICK = "lorletro.adClick"
        const val AD_IMPRESSION = "lorletro.adImpression"
        const val COMPLETE_TUTORIAL = "lorletro.completeTutorial"
        /**
         * FINISH_STAGE and START_STAGE differ from the LorletroContext constants of the same name,
         * which lack the prefix.
         */
        const val FINISH_STAGE = "lorletro.finishStage"
        /**
         * The ecommerce names end in an object followed by a past-tense verb, e.g. home.viewed and
         * order.canceled.
         */
        const val HOME_VIEWED = "lorletro.ecommerce.home.viewed"
        /**
         * INITIATE_CHECKOUT and ADD_PAYMENT_INFO stay at the top level rather than under the
         * ecommerce path.
         */
        const val INITIATE_CHECKOUT = "lorletro.initiateCheckout"
        const val ORDER_CANCELED = "lorletro.ecommerce.order.canceled"
        const val ORDER_COMPLETED = "lorletro.ecommerce.order.completed"
        const val PRODUCT_LIST_VIEWED = "lorletro.ecommerce.productList.viewed"
        const val PRODUCT_VIEWED = "lorletro.ecommerce.product.viewed"
        const val RATE = "lorletro.rate"
        const val SCHEDULE = "lorletro.schedule"
        const val SEARCH_RESULTS_VIEWED = "lorletro.ecommerce.searchResults.viewed"
        const val SHARE = "lorletro.share"
        /**
         * The user events use lowercase single words, "signin", "signout" and "signup", while the
         * constant names split them with underscores.
         */
        const val SIGN_IN = "lorletro.user.signin"
        const val SIGN_OUT = "lorletro.user.signout"
        const val SIGN_UP = "lorletro.user.signup"
        const val SPEND_CREDITS = "lorletro.spendCredits"
        const val START_STAGE = "lorletro.startStage"
        const val START_TRIAL = "lorletro.startTrial"
        const val SUBSCRIBE = "lorletro.subscribe"
        const val UNLOCK_ACHIEVEMENT = "lorletro.unlockAchievement"
        const val UNSUBSCRIBE = "lorletro.unsubscribe"
    }
}
