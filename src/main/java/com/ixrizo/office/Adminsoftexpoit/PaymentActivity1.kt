package com.ixrizo.office.Adminsoftexpoit

import android.content.Intent
import java.util.HashMap

/** Renews the company's plan: only the plan is written, so the company's details stay. */
class PaymentActivity1 : PaymentActivity() {
    /**
     * The base adds empty details here, and through updateChildren those would blank the saved
     * ones.
     */
    override fun addCompanyFields(map: HashMap<String, Any>, uid: String) {
        // the company's record has these already
    }

    /**
     * Without newdata, MainActivity shows no details dialog.
     */
    override fun mainIntent(): Intent = Intent(this, MainActivity::class.java)
}
