/*
 * Keeps cached purchases and the history last returned by BillingService.instance; fetchHistory
 * refreshes that history before running its callback.
 */
package billing

class BillingHelper {
    val cachedPurchases = ArrayList<Any?>()
    var history: List<Any?> = emptyList()

    // Keeps the billing service's answer, then runs action.
    fun fetchHistory(purchases: List<Any?>, action: Runnable) {
        history = BillingService.instance.purchaseHistory(purchases)
        action.run()
    }
}
