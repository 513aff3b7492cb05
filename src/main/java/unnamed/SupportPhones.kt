package unnamed

/**
 * The support phone book that the sign-in screen offers to call: (label, number) pairs of the
 * server's phone departments.
 */
object SupportPhones {
    fun load(onLoaded: (List<Pair<String, String>>) -> Unit, onError: () -> Unit) {
        RequestSender.sendWithCache(PultRequests.PultApi.getPhonesDepartments(), { response ->
            onLoaded(ResponseParser.parsePhoneDepartments(response).map { it.label to it.number })
        }, { _, _ -> onError() }, ApiCacheRules.getRule(RequestType.PULT_GET_PHONES_DEPARTMENTS))
    }
}
