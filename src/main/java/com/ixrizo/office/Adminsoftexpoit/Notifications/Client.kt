/*
 * Keeps one Retrofit client for the process, built from the first getClient URL; any later URL is
 * ignored.
 */
package com.ixrizo.office.Adminsoftexpoit.Notifications

import retrofit2.Retrofit

class Client {
    companion object {
        private var retrofit: Retrofit? = null

        /** The Retrofit client for [url], built once. */
        fun getClient(url: String): Retrofit? {
            if (retrofit == null) {
                retrofit = Retrofit.Builder().baseUrl(url).build()
            }
            return retrofit
        }
    }
}
