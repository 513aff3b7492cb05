/*
 * Fluent builder that gathers settings on a single MarkerOptions instance and hands that same
 * instance back from build. Creating a bitmap icon can throw NullPointerException before Maps is
 * initialized; the bitmap is then kept, and build(context) initializes Maps and applies it. Every
 * setter returns this so calls can chain.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions

class MarkerBuilder: BaseMarkerBuilder()
{
    /**
     * Set only when setIcon caught that failure; build clears it before retrying, so each failed
     * setIcon gets one retry.
     */
    private var iconPending: Boolean = false
    private var pendingBitmap: Bitmap? = null
    private val options: MarkerOptions = MarkerOptions()

    fun build(context: Context): MarkerOptions {
        if (iconPending)
        {
            iconPending = false

            // Errors in the retry are swallowed by runCatching, and since the flag is already
            // cleared the icon is not retried again.
            runCatching {
                    // the icon could not be created earlier, retry after initializing Maps
                    MapsInitializer.initialize(context)

                    pendingBitmap?.let {
                        options.icon(BitmapDescriptorFactory.fromBitmap(it))
                    }

                    pendingBitmap = null
                }
        }

        // The same options object is returned each time, so setter calls made after build also
        // change options already handed out.
        return options
    }

    override fun setPosition(position: GeoPoint): MarkerBuilder {
        options.position(position.toLatLng())
        return this
    }

    fun setIcon(icon: Bitmap?): MarkerBuilder {
        if (icon == null) {
            // A null bitmap clears the icon directly, with no Maps call involved.
            options.icon(null)
        } else {
            try {
                options.icon(BitmapDescriptorFactory.fromBitmap(icon))
            } catch (_: NullPointerException) {
                pendingBitmap = icon
                iconPending = true
            }
        }
        return this
    }

    override fun setAnchor(x: Float, y: Float): MarkerBuilder {
        options.anchor(x, y)
        return this
    }

    override fun setRotation(rotation: Float): MarkerBuilder {
        options.rotation(rotation)
        return this
    }

    override fun setAlpha(value: Float): MarkerBuilder {
        options.alpha(value)
        return this
    }

    fun setDraggable(flag: Boolean): MarkerBuilder {
        options.draggable(flag)
        return this
    }

    fun setVisible(flag: Boolean): MarkerBuilder {
        options.visible(flag)
        return this
    }

    fun setZIndex(zIndex: Float): MarkerBuilder {
        options.zIndex(zIndex)
        return this
    }

}
