package unnamed

/** A heat map offered on the heat maps screen (GET_HEAT_MAPS orders[]{ID, A_IN, A_OUT_1}). */
class HeatMapItem(val id: Int, val title: String, val description: String)
