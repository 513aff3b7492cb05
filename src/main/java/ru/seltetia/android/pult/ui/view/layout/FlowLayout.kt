package ru.seltetia.android.pult.ui.view.layout

import android.content.Context
import android.util.AttributeSet
import unnamed.FlowLayout2

/** The flow layout as layouts and screens name it: [FlowLayout2]. */
class FlowLayout(context: Context, attrs: AttributeSet?) : FlowLayout2(context, attrs)
