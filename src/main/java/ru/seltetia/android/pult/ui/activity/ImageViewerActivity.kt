package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.widget.ImageView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.ProgressedImageView
import unnamed.ApiConfig
import unnamed.ImageLoader
import unnamed.ThemedActivity

/**
 * Shows one picture of a message full screen, loaded from EXTRA_IMG_URL (an address on the server
 * may come as its path); a tap closes it.
 */
class ImageViewerActivity : ThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ProgressedImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        setContentView(image)
        image.setOnClickListener { finish() }
        intent.getStringExtra("EXTRA_IMG_URL")?.let {
            ImageLoader(this, ApiConfig.baseUrl.toFullUrl(it)).setErrorRes(R.drawable.bg_no_image).into(image)
        }
    }
}
