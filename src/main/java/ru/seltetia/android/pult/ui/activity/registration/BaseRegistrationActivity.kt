/*
 * Gives the registration activities one layout: a fragment container, a status panel and a
 * progress cover. Subclasses call initLayout first in onCreate, because the other helpers look up
 * these views. showStep puts a fragment in the container and hides the status panel. showStatus
 * does the reverse: it removes the fragment and fills the panel. At most one ConfirmDialog is
 * kept, and it is dismissed on destroy.
 */
package ru.seltetia.android.pult.ui.activity.registration

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter.ApplicationStatus
import ru.seltetia.android.pult.ui.view.BaseButton
import unnamed.BaseActivity
import unnamed.ConfirmDialog
import unnamed.ServiceType

/**
 * The registration screens (driver, vehicle): one step's fragment at a time, the application
 * status, a progress cover, and the details support asks for.
 */
abstract class BaseRegistrationActivity : BaseActivity() {

    /** Who registers and where: what the info dialog shows to support. */
    class RegistrationDetails(val driverId: String?, val phone: String?, val cityId: Int, val cityType: ServiceType?)

    /**
     * Subclasses build this from their presenter each time it is read.
     */
    abstract val registrationDetails: RegistrationDetails

    /**
     * Holds a single dialog: showMessageDialog dismisses the previous one before replacing it, and
     * onDestroy dismisses whatever is left.
     */
    private var messageDialog: ConfirmDialog? = null

    /**
     * Must run before showStep, showStatus or setProgressVisible, because they find views from
     * this layout with findViewById.
     */
    protected fun initLayout() {
        setContentView(R.layout.activity_registration)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The status panel's close button leaves the whole flow, the same as the up arrow.
        findViewById<BaseButton>(R.id.registration_status_close).setOnClickListener { exitRegistration() }
    }

    /**
     * Up leaves registration entirely instead of going back one step.
     */
    override fun onSupportNavigateUp(): Boolean {
        exitRegistration()
        return true
    }

    /**
     * The dialog is dismissed before super.onDestroy so it does not outlive the activity's window.
     */
    override fun onDestroy() {
        messageDialog?.dismiss()
        super.onDestroy()
    }

    protected val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.registration_container)

    protected fun showStep(fragment: Fragment) {
        findViewById<View>(R.id.registration_status).visibility = View.GONE
        // Applies the change at once, so currentFragment already returns the new step. It does not
        // throw after the state is saved, but the change may then be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.registration_container, fragment).commitNowAllowingStateLoss()
    }

    /** The status screen; [action] adds a button under the text. */
    protected fun showStatus(status: ApplicationStatus, action: Int = 0, onAction: (() -> Unit)? = null) {
        // Once the fragment is removed, currentFragment is null, so subclass casts to a form or
        // code fragment find nothing until showStep runs again.
        currentFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        // The vehicle flow keeps its own title. Every other subclass gets the general registration
        // title.
        supportActionBar?.setTitle(if (this is RegistrationAutoActivity) R.string.registration_auto_title else R.string.title_registration)
        findViewById<View>(R.id.registration_status).visibility = View.VISIBLE
        // Any status without its own branch falls to the "new" text.
        findViewById<TextView>(R.id.registration_status_text).setText(when (status) {
            ApplicationStatus.PASSED -> R.string.registration_status_passed
            ApplicationStatus.REJECTED -> R.string.registration_status_rejected
            ApplicationStatus.BANNED -> R.string.registration_status_banned
            ApplicationStatus.NEED_FIXING -> R.string.registration_status_fixing
            ApplicationStatus.WAITING_FOR_CHECK -> R.string.registration_status_waiting
            else -> R.string.registration_status_new
        })
        val button = findViewById<BaseButton>(R.id.registration_status_action)
        // action is read only when onAction is given, so its default of 0 never reaches set_text.
        // When the button is hidden, it keeps its earlier text and listener.
        button.visibility = if (onAction != null) View.VISIBLE else View.GONE
        if (onAction != null) {
            button.set_text(action)
            button.setOnClickListener { onAction() }
        }
    }

    protected fun setProgressVisible(visible: Boolean) {
        findViewById<View>(R.id.registration_progress).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Leaves registration for the screen it was opened from. */
    fun exitRegistration() {
        // Only finishes this activity. Where the user lands depends on the back stack.
        finish()
    }

    /** The registration details for support: which flow, the phone or driver, city and service. */
    fun showMessageDialog(title: String, text: String, cityId: Int, cityType: ServiceType?) {
        // Dismissed first so a second call never leaves two dialogs on screen.
        messageDialog?.dismiss()
        messageDialog = ConfirmDialog.builder(this).titleText(title).messageText(text)
            .positiveButton(R.string.ok).build()
        messageDialog?.show()
    }

    /**
     * Does nothing when no dialog exists. The reference is kept, and showMessageDialog replaces
     * it.
     */
    protected fun hideMessageDialog() {
        messageDialog?.dismiss()
    }
}
