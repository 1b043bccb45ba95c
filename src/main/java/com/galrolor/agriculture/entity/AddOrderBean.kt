package com.galrolor.agriculture.entity

/**
 * all_price and youfei are Int while each good's prices are String, so values from the goods need
 * parsing before comparing with all_price.
 */
data class AddOrderBean(
    val address: AddressBean,//订单地址
    val all_price: Int,//所有金额
    val good: List<GoodBean>,
    val youfei: Int//邮费
) {
    /**
     * net_profit is typed Any, so it takes any value type; check its type before use.
     */
    data class GoodBean(
        val add_time: String,
        val brand_id: Int,//品牌
        val can_counts: Int,//礼券
        val classify_id: Int,///分类id
        val commision: Int,
        val desc: String,///描述
        val fen_image: String,
        val first_image: String,//首图
        val g_name: String,//商品名称
        val get_point: Int,//积分
        val id: Int,
        val images: String,
        val is_free: Int,
        val is_hot: Int,//热销
        val is_new: Int,//新品
        val is_recom: Int,//推荐
        val is_up: Int,//上架
        val mar_price: String,//市场价
        val market_price: String,//市场价
        val min_price: String,//最小价
        val net_profit: Any,
        val num: String,//商品数量
        val price: String,//价格
        val sales: Int,//销售量
        val sort: Int,
        val status: Int,
        val stock: Int,
        val tuan_time: String,
        val tuan_times: String,
        val unit: String,//单位
        val unit_id: Int
    )
}
