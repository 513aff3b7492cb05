package unnamed

/**
 * The order selection settings are saved (sts 162), the reply to SET_SELECTION_SETTINGS.
 */
internal class SelectionSettingsSavedResponse(status: Int) : BaseResponse(status)
