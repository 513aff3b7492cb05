package unnamed

import org.json.JSONObject

/**
 * How orders and their prices are shown (reply status 201). Each value is read from the reply under
 * the name of the setting it goes to; a missing value reads as 0 (off).
 */
class DisplaySettings(private val json: JSONObject, status: Int) : BaseResponse(status) {
    private fun int(key: String) = json.optInt(key, 0)
    private fun flag(key: String) = json.optInt(key, 0) == 1

    fun clientCostLabelsAllowShow() = int("client_cost_labels_allow_show")
    fun calcPriceShowFromBid() = int("calc_price_show_from_bid")
    fun costUnknown() = int("cost_unknown")
    fun showRecommendPriceOrder() = int("show_recommend_price_order")
    fun showRecommendPrice() = flag("show_recommend_price")
    fun showAreaRecommendPriceOrder() = int("show_area_recommend_price_order")
    fun circleOrderListAllowShow() = int("circle_order_list_allow_show")
    fun circleOrderListAllow() = flag("circle_order_list_allow")
    fun auctionMarkAllowEdit() = int("auction_mark_allow_edit")
    fun auctionMarkAllowEditFromPreset() = int("auction_mark_allow_edit_from_preset")
    fun auctionMarkAllowShow() = flag("auction_mark_allow_show")
    fun auctionMarkShowRecommend() = int("auction_mark_show_recommend")
    fun poolMarkAllowEditFromPreset() = int("pool_mark_allow_edit_from_preset")
    fun poolMarkShowRecommend() = flag("pool_mark_show_recommend")
    fun poolMarkCompanyAllowEdit() = int("pool_mark_company_allow_edit")
    fun poolMarkBudgetAllowEdit() = int("pool_mark_budget_allow_edit")
    fun budgetMarkShowRecommend() = flag("budget_mark_show_recommend")
}
