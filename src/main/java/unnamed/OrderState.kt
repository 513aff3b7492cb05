package unnamed

import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter

/**
 * What the driver has set for the order being created or edited: its points, car type (tariff),
 * requirements (option ids), payment - one method, or two with the second one's share - and its
 * price. The presenter reads and changes it; the price requests are built from it.
 */
class OrderState {
    private val addresses = ArrayList<CreateOrderPresenter.AddressItem>()
    private val options = ArrayList<Int>()
    private var tariffId = DriverAccount.Defaults.getDefaultTypeAutoId()
    private var paymentType = PaymentType.CASH
    private var paymentType2 = PaymentType.UNKNOWN
    private var payment2Price = 0
    private var price = 0

    fun getAddresses(): MutableList<CreateOrderPresenter.AddressItem> = addresses

    fun getOptions(): MutableList<Int> = options

    fun getTariffId(): Int = tariffId

    fun setTariffId(id: Int) {
        tariffId = id
    }

    fun getPaymentType(): PaymentType = paymentType

    fun setPaymentType(type: PaymentType) {
        paymentType = type
    }

    fun getPaymentType2(): PaymentType = paymentType2

    fun setPaymentType2(type: PaymentType) {
        paymentType2 = type
    }

    fun getPayment2Price(): Int = payment2Price

    fun setPayment2Price(price: Int) {
        payment2Price = price
    }

    fun getPrice(): Int = price

    fun setPrice(price: Int) {
        this.price = price
    }
}
