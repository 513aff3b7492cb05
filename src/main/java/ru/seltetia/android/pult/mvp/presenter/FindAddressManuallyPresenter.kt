/*
 * Runs the two-step manual address search: the user first picks an object by typed text, then a
 * building that belongs to it. Typed text goes through a Handler with a delay; object queries and
 * building lists are then fetched through RequestSender. Each response is kept only if its
 * trans_id and the current mode still match the latest request. Loaded lists go into allResults,
 * and filtered lists go into filteredResults, which click positions index into. The chosen
 * DriverHome and its attached Building live in selectedObject, and updateSelection, showSelection
 * and the view read it from there.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import android.content.Intent
import android.os.Handler
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.Building
import unnamed.Api
import unnamed.ResponseParser
import unnamed.DriverHome
import unnamed.FindAddressManuallyView
import unnamed.TextLabel
import unnamed.logDebug

@InjectViewState
class FindAddressManuallyPresenter : MvpPresenter<FindAddressManuallyView>() {

    /**
     * Tags a list with the mode it was loaded in, so the building branch of the handler can tell
     * whether allResults already holds buildings.
     */
    class SearchResult(
            val type: SearchMode,
            val data: List<TextLabel>
    )

    enum class SearchMode {
        OBJECTS, BUILDINGS
    }

    /**
     * Each load increments its own counter before sending, and the callback compares the
     * response's trans_id with it, so only the answer to the newest request of that kind is
     * applied.
     */
    private var objectsTransId = 0L
    private var buildingsTransId = 0L
    /**
     * Set by whichever load ran last; callbacks also check it, so a late object response is
     * dropped once a building load has started, and retryLast uses it to choose what to repeat.
     */
    private var mode = SearchMode.OBJECTS

    // what == 0: debounced object search, what == 1: filter the loaded buildings or load them
    private val handler = Handler {
        // text is null when the message carries no String.
        val text = it.obj as? String
        when (it.what) {
            0 -> {
                // Null or empty text starts no search; a new object search clears the building of
                // the current selection and the house field first.
                if (!text.isNullOrEmpty()) {
                    selectedObject?.clear()
                    viewState.setHouse("")
                    loadObjects(text)
                }
            }
            1 -> {
                // If buildings are already loaded, they are reused; otherwise, if the selected
                // object has buildings, a building load starts with this text and the let yields
                // null; in every other case street is null.
                val street = (allResults?.takeIf { it.type == SearchMode.BUILDINGS }?.data)
                        ?: selectedObject
                        ?.takeIf { it.hasBuildings() }
                        ?.let { place ->
                            loadBuildings(text ?: "",
                                    place.getHwId() ?: "",
                                    place.getUser() ?: "")
                            null
                        }
                // Only an already loaded list is filtered here, locally and without a request; a
                // fresh load filters its own response in loadBuildings.
                if (street != null) {
                    filterBuildings(text ?: "", street)
                } else {
                    // With no object selected there is nothing to search buildings in, so the
                    // house input is reset; a selected object without buildings leads to no view
                    // call here.
                    if (selectedObject == null) {
                        viewState.clearSearch()
                        viewState.setHouse("")
                        viewState.showKeyboard()
                    }
                }
            }
        }
        // Returning true tells the Handler the message was consumed.
        true
    }
    /**
     * allResults is the last full list; filteredResults is what the view shows, and onItemClick
     * positions refer to it.
     */
    private var allResults: SearchResult? = null
    private var filteredResults: SearchResult? = null
    /**
     * Holds one element (the query) after loadObjects and two (hwId, user) after loadBuildings;
     * retryLast checks the size before reading.
     */
    private var queryArgs: Array<out String>? = null
    // the text the building list was last filtered with
    private var houseQuery: String? = null
    private var selectedObject: DriverHome? = null

    /**
     * Returns to object search with empty fields; the transaction counters, queryArgs and
     * houseQuery are left as they are.
     */
    fun reset() {
        mode = SearchMode.OBJECTS
        allResults = null
        filteredResults = null
        selectedObject = null
        viewState.showList()
        viewState.setStreet("")
        viewState.setHouse("")
        viewState.showKeyboard()
    }

    /**
     * Shows the selected object. A building is attached only when none is set, the mode is
     * BUILDINGS and the filtered list is not empty. The first entry whose title equals the last
     * house query, ignoring case, is taken.
     */
    fun updateSelection() {
        if (selectedObject
                ?.getBuilding() == null) {
            if (mode == SearchMode.BUILDINGS) {
                val houseName = houseQuery
                if (filteredResults?.data?.isNotEmpty() == true
                        && houseName != null
                        && houseName.isNotEmpty()) {
                    val newBuilding = filteredResults
                            ?.data
                            ?.filter {
                                // Matching uses equals, not contains: with houseQuery "5" and
                                // filtered titles ["15", "5"], "5" is taken and "15" is skipped.
                                it.getTitle().equals(houseName, ignoreCase = true)
                            }
                            ?.getOrNull(0)
                    // A match that is not a Building is not attached.
                    if (newBuilding is Building) {
                        selectedObject
                                ?.setBuilding(newBuilding)
                    }
                }
            }
        }
        // Called with a null selection too.
        viewState.showPlace(selectedObject)
    }

    fun onItemClick(position: Int) {
        // A position outside the filtered list, or no list at all, makes getOrNull return null, so
        // the click is ignored.
        filteredResults
                ?.data
                ?.getOrNull(position)
                ?.let { obj ->
                    when (obj) {
                        is DriverHome -> {
                            viewState.setStreet(obj.getTitle())
                            selectedObject = obj
                            if (obj.hasBuildings()) {
                                viewState.resetSearch()
                                // An empty filter text makes the whole building list appear once
                                // it loads.
                                loadBuildings("", obj.getHwId() ?: "", obj.getUser())
                            } else {
                                updateSelection()
                            }
                        }
                        is Building -> {
                            // Without a selected object, only the house text changes.
                            selectedObject
                                    ?.setBuilding(obj)
                            viewState.setHouse(obj.getTitle())
                            updateSelection()
                        }
                    }
                }
    }

    fun onQueryChanged(query: String) {
        // Queries of two characters or fewer neither search nor cancel a pending search.
        if (query.length > 2) {
            handler.removeMessages(0)
            // Debounce: typing "Len" and then "Leni" within a second removes the first message, so
            // only "Leni" is searched.
            handler.sendMessageDelayed(handler.obtainMessage(0, query), 1000L)
        }
    }

    fun queueBuildingSearch(query: String) {
        // Messages are not removed here, so every call is handled, in order, after 10 ms.
        handler.sendMessageDelayed(handler.obtainMessage(1, query), 10L)
    }

    fun retryLast() {
        when (mode) {
            SearchMode.OBJECTS -> {
                // Repeats the last object query with the stored text.
                queryArgs
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { args ->
                            loadObjects(args[0])
                        }
            }
            SearchMode.BUILDINGS -> {
                // Repeats the building load for the stored hwId and user with no filter text.
                queryArgs
                        ?.takeIf { it.size >= 2 }
                        ?.let { q ->
                            loadBuildings("", q[0], q[1])
                        }
            }
        }
    }

    /**
     * Stores the query for updateSelection and keeps the unfiltered list in allResults, so later
     * building searches filter it locally.
     */
    private fun filterBuildings(query: String,
                                list: List<TextLabel>) {
        houseQuery = query
        val filterList = list
                .filter { it ->
                    (query.isEmpty()
                            || it.getTitle().contains(query, ignoreCase = true)
                            || it.labelSecondary.contains(query, ignoreCase = true))
                }
        allResults = SearchResult(SearchMode.BUILDINGS, list)
        filteredResults = SearchResult(SearchMode.BUILDINGS, filterList)
        if (filterList.isEmpty()) {
            viewState.showList()
            viewState.hideEmptyState()
        } else {
            viewState.hideList()
            viewState.showPlaces(filterList)
        }
    }

    /**
     * Object results are shown unfiltered, so the full and filtered lists are the same.
     */
    private fun setObjects(objects: List<DriverHome>) {
        allResults = SearchResult(SearchMode.OBJECTS, objects)
        filteredResults = SearchResult(SearchMode.OBJECTS, objects)
        viewState.showPlaces(objects)
    }

    private fun loadObjects(query: String) {
        mode = SearchMode.OBJECTS
        queryArgs = arrayOf(query)
        // Incremented before sending, so the id in the request is the one the callback will
        // expect.
        objectsTransId++
        viewState.showList()
        viewState.showNoResults()
        viewState
                .hideProgress()
        RequestSender.send(
                Api.Requests
                        .searchObjects(
                                query,
                                "full",
                                null,
                                300,
                                0,
                                objectsTransId),
                { json ->
                    viewState
                            .showProgress()
                    // The response is dropped when its transaction id or the mode is outdated
                    if (json.optLong("trans_id") == objectsTransId
                            && mode == SearchMode.OBJECTS) {
                        // The list shown is the parsed response itself, with no local filtering.
                        val list = ResponseParser
                                .parseMapItems(json)
                        if (list.isEmpty()) {
                            viewState.showList()
                            viewState.hideEmptyState()
                        } else {
                            viewState.hideList()
                            setObjects(list)
                        }
                    } else {
                        logDebug("TRANS_INCORRECT", "skip response, trans_id incorrect [load_full_objects]")
                    }
                }, { e, ex ->
                    viewState
                            .showProgress()
                    // On failure, mode and queryArgs stay set, so retryLast can repeat this
                    // request.
                    viewState.showEmptyState()
                },
                countAttempt = 2)
    }

    private fun loadBuildings(value: String,
                              hwId: String,
                              user: String) {
        mode = SearchMode.BUILDINGS
        // Stores the owner of the buildings for retryLast, not the filter text.
        queryArgs = arrayOf(hwId, user)
        buildingsTransId++
        viewState.showList()
        viewState.showNoResults()
        viewState
                .hideProgress()
        // The server is asked with empty text; value is applied locally by filterBuildings when
        // the response arrives, so "7" keeps only buildings whose title or secondary label
        // contains "7".
        RequestSender.send(
                Api.Requests
                        .searchBuildings(
                                "",
                                hwId,
                                user,
                                buildingsTransId),
                { json ->
                    viewState
                            .showProgress()
                    // The response is dropped when its transaction id or the mode is outdated
                    if (json.optLong("trans_id") == buildingsTransId
                            && mode == SearchMode.BUILDINGS) {
                        val list = ResponseParser.parseNearbyPoints(json)
                        filterBuildings(value, list)
                    } else {
                        logDebug("TRANS_INCORRECT", "skip response, trans_id incorrect [load_buildings]")
                    }
                }, { e, ex ->
                    viewState.showProgress()
                    viewState.showEmptyState()
                },
                countAttempt = 2)
    }

    fun restoreFromIntent(intent: Intent?) {
        // Runs only while nothing is selected, so a selection already held is not replaced by the
        // intent's object.
        if (selectedObject == null) {
            viewState.showKeyboard()
            selectedObject = intent
                    ?.getParcelableExtra("EXTRA_OBJECT")
            selectedObject
                    ?.let { place ->
                        viewState.setStreet(place.getTitle())
                        if (place.hasBuildings()) {
                            viewState.setHouse(place.getBuilding()?.getTitle() ?: "")
                            viewState.resetSearch()
                            // The current building title becomes the filter, so the list narrows
                            // to that building when it loads.
                            loadBuildings(place
                                    .getBuilding()
                                    ?.getTitle()
                                    ?: "", place
                                    .getHwId()
                                    ?: "", place.getUser())
                        } else {
                            viewState.showKeyboard()
                        }
                    }
        }
    }

    fun setSelectedObject(obj: DriverHome?) {
        // Passing null clears the selection without any view call.
        selectedObject = obj
        selectedObject
                ?.let {
                    viewState.showPlace(it)
                }
    }

    fun showSelection() {
        viewState
                .selectPlace(selectedObject)
    }
}
