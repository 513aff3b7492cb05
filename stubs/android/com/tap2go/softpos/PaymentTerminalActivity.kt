package com.tap2go.softpos

/*
 * Stand-in for the card-payment terminal apps the driver takes a card in the car with (the SoftPOS
 * app's "com.tap2go.softpos.acceptpayment" and the "lifepay://" payment link). Neither can be had
 * here, so this plain screen answers both intents: it shows what the app asked to be paid and lets
 * the driver end it; no card is read and nothing is charged.
 */

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class PaymentTerminalActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.data
        val amount = link?.getQueryParameter("amount") ?: intent.getDoubleExtra("Amount", 0.0).toString()
        val description = link?.getQueryParameter("description") ?: intent.getStringExtra("Description").orEmpty()
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = "Терминал оплаты картой (заглушка)\n$description\nК оплате: $amount" })
        layout.addView(Button(this).apply {
            text = "Закрыть"
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }
}
