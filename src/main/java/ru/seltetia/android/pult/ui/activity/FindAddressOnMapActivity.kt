package ru.seltetia.android.pult.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.FindAddressOnMapPresenter
import unnamed.ActivityFindAddressOnMapBinding
import unnamed.CameraIdleListener
import unnamed.DriverHome
import unnamed.FindAddressOnMapView
import unnamed.GeoPoint
import unnamed.ThemedActivity

/**
 * A place picked on the map (EXTRA_OBJECT in and out, a DriverHome): the driver moves the map, the
 * place under its centre is looked up, and the chosen one goes back as RESULT_OK.
 */
class FindAddressOnMapActivity : ThemedActivity(), FindAddressOnMapView {

    /** Opens the map with a title and a place to start from; gives the picked place, or null. */
    class PickPlaceContract : ActivityResultContract<FindAddressManuallyActivity.SearchInput?, DriverHome?>() {
        override fun createIntent(context: Context, input: FindAddressManuallyActivity.SearchInput?): Intent =
            Intent(context, FindAddressOnMapActivity::class.java).apply {
                input?.title?.let { putExtra("EXTRA_TITLE", it) }
                input?.address?.let { putExtra("EXTRA_OBJECT", it) }
            }

        override fun parseResult(resultCode: Int, intent: Intent?): DriverHome? =
            if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra("EXTRA_OBJECT") else null
    }

    @InjectPresenter
    lateinit var presenter: FindAddressOnMapPresenter

    private lateinit var binding: ActivityFindAddressOnMapBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFindAddressOnMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = intent.getStringExtra("EXTRA_TITLE") ?: getString(R.string.title_add_alarm_map)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.whenMapReady { map ->
            map.setCameraIdleListener(object : CameraIdleListener {
                override fun onCameraIdle() {
                    presenter.scheduleSearch(map.getCameraPosition()?.target)
                }
            })
        }
        binding.myLocationButton.setOnClickListener { presenter.useCurrentLocation() }
        binding.selectButton.setOnClickListener { presenter.showSelected() }
        presenter.restoreFromIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        binding.mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        binding.mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        binding.mapView.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLocation(loc: GeoPoint) {
        binding.mapView.whenMapReady { it.moveCamera(loc, 16f) }
        presenter.scheduleSearch(loc)
    }

    /** The place is taken: it goes back to the screen that asked. */
    override fun showPlaceOnMap(place: DriverHome?) {
        if (place != null) setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_OBJECT", place))
        finish()
    }

    override fun showSearchResult(place: DriverHome?) {
        binding.addressText.text = place?.labelText?.takeIf { it.isNotEmpty() } ?: getString(R.string.encoding_error_map_address_title)
    }

    override fun showProgress() {
        binding.progress.visibility = View.GONE
    }

    override fun hideProgress() {
        binding.progress.visibility = View.VISIBLE
    }
}
