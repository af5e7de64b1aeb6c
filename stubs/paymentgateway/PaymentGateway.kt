/*
 * Stand-in for the payment gateway behind PaymentActivity, which is not rebuilt here. It answers
 * every payment later on the main looper, unpaid: only a test's own call to setPaidForTest makes
 * it answer paid.
 */
package paymentgateway

import android.os.Handler
import android.os.Looper

object PaymentGateway {
    interface Listener {
        fun onPaymentResult(paid: Boolean)
    }

    private var paid = false

    fun setPaidForTest(paid: Boolean) {
        this.paid = paid
    }

    fun pay(amount: String, listener: Listener) {
        Handler(Looper.getMainLooper()).post { listener.onPaymentResult(paid) }
    }
}
