/*
 * Screen where the user types a street and a house and picks one address from a suggestion list;
 * every input goes to the presenter, which answers through the view methods below to fill the
 * fields, the list, the progress bar, the message box and the result. Street edits go to
 * onQueryChanged, house edits to queueBuildingSearch, list taps to onItemClick with the adapter
 * position, and the buttons, message-box action and map menu item to other presenter calls. The
 * map flow runs through selectPlace and comes back via mapResultLauncher into setSelectedObject.
 * The screen ends in showPlace, and callers start it and read its result through
 * MapResultContract.
 */
package ru.seltetia.android.pult.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.LinearLayoutManager
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.FindAddressManuallyPresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.DriverHome
import unnamed.Analytics
import unnamed.FindAddressManuallyBinding
import unnamed.FindAddressManuallyView
import unnamed.SimpleTextWatcher
import unnamed.SuggestionAdapter
import unnamed.TextLabel
import unnamed.ThemedActivity
import unnamed.ToastHelper
import unnamed.showKeyboard

/**
 * Lets the user enter a street and house by hand and pick one of the suggested addresses.
 */
class FindAddressManuallyActivity : ThemedActivity(), FindAddressManuallyView {

    /**
     * Inflated in onCreate, so any view method that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FindAddressManuallyBinding
    /**
     * Created in onCreate; showPlaces uses safe calls, so an update before that does nothing.
     */
    private var adapter: SuggestionAdapter? = null

    // Set while a field's text is changed from code, so its text watcher skips that change.
    private var streetSetProgrammatically = false
    private var houseSetProgrammatically = false

    /**
     * Assigned by FindAddressManuallyActivity$$PresentersBinder, which casts the presenter Moxy
     * supplies and stores it here.
     */
    @InjectPresenter
    lateinit var presenter: FindAddressManuallyPresenter

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * activity is started; whatever PickPlaceContract parses is passed to the presenter as is.
     */
    val mapResultLauncher = registerForActivityResult(FindAddressOnMapActivity.PickPlaceContract()) { presenter.setSelectedObject(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the layout draw behind the system bars while its size stays stable when
        // they show or hide.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = FindAddressManuallyBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        Analytics.instance.trackActivityScreen(this, "FindAddressManuallyActivity")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.title_add_alarm_map)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The extra comes from MapResultContract.createIntent; a null or empty value keeps the
        // default title set above.
        val title = intent.getStringExtra(EXTRA_TITLE)
        if (!title.isNullOrEmpty()) {
            supportActionBar?.title = title
        }
        adapter = SuggestionAdapter(this) { handleItemClick(it)}
        binding.suggestionList.layoutManager = LinearLayoutManager(this)
        binding.suggestionList.adapter = adapter
        binding.viewEdStreet.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // A change caused by setStreet arrives with the flag set, and clearing it here
                // swallows exactly that one event, so the presenter does not treat its own update
                // as a new query.
                if (streetSetProgrammatically) {
                    streetSetProgrammatically = false
                    return
                }
                presenter.onQueryChanged(s.toString())
            }
        })
        binding.viewEdHouse.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (houseSetProgrammatically) {
                    houseSetProgrammatically = false
                    return
                }
                presenter.queueBuildingSearch(s.toString())
            }
        })

        binding.searchButton.setOnClickListener { presenter.updateSelection() }
        binding.confirmButton.setOnClickListener { presenter.reset() }
        binding.messageBox.setOnActionClick { presenter.retryLast() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_find_address_manually, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Any other item, including the home/up arrow, closes the screen.
            R.id.menu_item_find_address_manually_map -> presenter.showSelection()
            else -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun handleItemClick(view: View) {
        // This returns -1 (NO_POSITION) for a view that is not bound to an adapter item, and the
        // check drops those taps.
        val position = binding.suggestionList.getChildAdapterPosition(view)
        if (position >= 0) {
            presenter.onItemClick(position)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, for example after the map screen closes,
        // so the intent is handed to the presenter again each time.
        presenter.restoreFromIntent(intent)
    }

    override fun setStreet(street: String) {
        // The flag must be set before setText, because setText fires the watcher synchronously.
        streetSetProgrammatically = true
        binding.viewEdStreet.setText(street)
    }

    override fun setHouse(house: String) {
        houseSetProgrammatically = true
        binding.viewEdHouse.setText(house)
    }

    override fun showKeyboard() {
        showKeyboard(binding.viewEdStreet)
    }

    override fun showProgress() {
        binding.progress.visibility = View.GONE
    }

    override fun hideProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    override fun resetSearch() {
        showKeyboard(binding.viewEdHouse)
    }

    override fun showList() {
        binding.suggestionList.visibility = View.GONE
    }

    override fun hideList() {
        binding.suggestionList.visibility = View.VISIBLE
    }

    override fun showEmptyState() {
        binding.messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun clearSearch() {
        ToastHelper.showErrorMessage(this, getString(R.string.detect_street_before))
    }

    override fun showNoResults() {
        binding.messageBox.dismiss()
    }

    override fun hideEmptyState() {
        binding.messageBox.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun showPlaces(objects: List<TextLabel>) {
        adapter?.setItems(objects)
        adapter?.notifyDataSetChanged()
        // The list is replaced wholesale and then scrolled to the top, so a new result set always
        // starts at its first entry.
        binding.suggestionList.scrollToPosition(0)
    }

    override fun selectPlace(place: DriverHome?) {
        // The title is null, so the map screen keeps its own default title.
        mapResultLauncher.launch(SearchInput(null, place))
    }

    /**
     * Null finishes with RESULT_CANCELED and no data; otherwise the place travels under
     * EXTRA_OBJECT, which parseResult reads back for the caller.
     */
    override fun showPlace(place: DriverHome?) {
        if (place == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_OBJECT, place))
        }
        finish()
    }

    class SearchInput(val title: String?, val address: DriverHome?)

    /**
     * Example: SearchInput("Home", null) puts only EXTRA_TITLE into the intent; parseResult
     * returns null for any code other than RESULT_OK or when the extra is absent.
     */
    class MapResultContract : ActivityResultContract<SearchInput?, DriverHome?>() {
        override fun createIntent(context: Context, input: SearchInput?): Intent {
            return Intent(context, FindAddressManuallyActivity::class.java).apply {
                input?.title?.let { putExtra(EXTRA_TITLE, it) }
                input?.address?.let { putExtra(EXTRA_OBJECT, it) }
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): DriverHome? = when (resultCode) {
            RESULT_OK -> intent?.getParcelableExtra(EXTRA_OBJECT)
            else -> null
        }
    }

    companion object {
        /**
         * The same keys are written by createIntent and showPlace and read by onCreate and
         * parseResult, so both sides must use these constants.
         */
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_OBJECT = "EXTRA_OBJECT"
    }
}
