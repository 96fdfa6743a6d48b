// Stand-in for the app store's billing service, which this library can't reach. It answers
// unpaid: no purchase is on record.
package billing

open class BillingService {
    open fun purchaseHistory(purchases: List<Any?>): List<Any?> = emptyList()

    companion object {
        var instance = BillingService()
    }
}
