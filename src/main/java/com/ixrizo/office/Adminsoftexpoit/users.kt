package com.ixrizo.office.Adminsoftexpoit

/**
 * An employee's record under users/<uid>, as the employee's app writes it: coordinates are
 * strings, and share is "OFF" while the employee is not at work.
 */
class users {
    /**
     * Any field stays null where the record lacks that child, as share may.
     */
    private var uid: String? = null
    private var name: String? = null
    private var phone: String? = null
    private var share: String? = null
    private var latitudes: String? = null
    private var longitudes: String? = null

    fun getuid(): String? = uid

    fun getname(): String? = name

    fun getphone(): String? = phone

    fun getshare(): String? = share

    fun getlatitudes(): String? = latitudes

    fun getlongitudes(): String? = longitudes
}
