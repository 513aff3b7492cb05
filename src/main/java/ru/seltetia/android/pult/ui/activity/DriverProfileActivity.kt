package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.DriverProfilePresenter
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.DriverInfo
import unnamed.DriverProfileFragment
import unnamed.ErrorCodes
import unnamed.DriverProfileView
import unnamed.MenuAdapter
import unnamed.ThemedActivity
import unnamed.ToastHelper

/**
 * The driver's profile in two pages, each a DriverProfileFragment that asks this screen for its
 * rows: the driver (name, phones, partner) and the car (with its change).
 */
class DriverProfileActivity : ThemedActivity(), DriverProfileView {

    @InjectPresenter
    lateinit var presenter: DriverProfilePresenter

    private var info: DriverInfo? = null
    private lateinit var pager: ViewPager
    private lateinit var messageBox: MMessageBox
    private lateinit var progress: View
    private val pages = PagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.driver_profile_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        pager = findViewById(R.id.view_pager)
        messageBox = findViewById(R.id.message_box)
        progress = findViewById(R.id.progress)
        pager.adapter = pages
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        messageBox.setOnActionClick { presenter.loadDriverInfo() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    /** The rows of one page (TYPE_DRIVER or TYPE_CAR) from the driver info last shown. */
    fun getItems(profileType: Int): List<MenuAdapter.ListItem> {
        val info = info ?: return emptyList()
        val items = ArrayList<MenuAdapter.ListItem>()
        if (profileType == TYPE_DRIVER) {
            items += MenuAdapter.HeaderItem(getString(R.string.driver_profile_driver))
            items += MenuAdapter.RowItem(info.fullName.ifEmpty { info.name }, getString(R.string.driver_profile_name))
            items += MenuAdapter.RowItem(info.phone, getString(R.string.driver_profile_phone))
            items += MenuAdapter.PhoneItem(MenuAdapter.PhoneType.PHONE2, info.additionalPhones.firstOrNull().orEmpty(),
                getString(R.string.profile_change_phone))
            items += MenuAdapter.HeaderItem(getString(R.string.driver_profile_partner))
            items += MenuAdapter.RowItem(info.franchName, getString(R.string.driver_profile_partner), info.franchName.isNotEmpty())
            items += MenuAdapter.ActionItem(MenuAdapter.ActionType.CHANGE_PARTNER, getString(R.string.change_partner_title), R.drawable.ic_menu_finance)
        } else {
            items += MenuAdapter.HeaderItem(getString(R.string.driver_profile_car))
            items += MenuAdapter.RowItem(listOf(info.autoMarka, info.autoModel).filter { it.isNotEmpty() }.joinToString(" "),
                getString(R.string.driver_profile_car_model))
            items += MenuAdapter.RowItem(info.autoNumber, getString(R.string.driver_profile_car_number))
            items += MenuAdapter.RowItem(info.autoColumn, getString(R.string.driver_profile_car_column), info.autoColumn.isNotEmpty())
            items += MenuAdapter.RowItem(info.autoParkName, getString(R.string.driver_profile_car_park), info.autoParkName.isNotEmpty())
            items += MenuAdapter.ActionItem(MenuAdapter.ActionType.CHANGE_CAR, getString(R.string.driver_profile_change_car), R.drawable.ic_menu_orders)
        }
        return items
    }

    override fun showDriverInfo(driverInfo: DriverInfo) {
        info = driverInfo
        // The pages are made again, so they take the new rows.
        pages.notifyDataSetChanged()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progress.visibility = View.GONE
    }

    override fun showMessageBox() {
        messageBox.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun hideMessageBox() {
        messageBox.dismiss()
    }

    override fun showContent() {
        pager.visibility = View.VISIBLE
    }

    override fun hideContent() {
        pager.visibility = View.GONE
    }

    private inner class PagesAdapter : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = 2

        override fun getItem(position: Int): Fragment = DriverProfileFragment().apply {
            arguments = Bundle().apply { putInt(DriverProfileFragment.ARG_TYPE, position) }
        }

        override fun getPageTitle(position: Int): CharSequence =
            getString(if (position == TYPE_DRIVER) R.string.driver_profile_driver else R.string.driver_profile_car)

        override fun getItemPosition(`object`: Any) = POSITION_NONE
    }

    companion object {
        const val TYPE_DRIVER = 0
        const val TYPE_CAR = 1
    }
}
