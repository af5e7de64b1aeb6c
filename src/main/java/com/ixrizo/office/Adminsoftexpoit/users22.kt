package com.ixrizo.office.Adminsoftexpoit

/** An employee of the history list, read from users/<uid>. */
class users22 {
    /**
     * Null where the record lacks that child.
     */
    var name: String? = null
    var phone: String? = null
}
