package com.ixrizo.office.Adminsoftexpoit.Notifications

/** The device's messaging token, stored under Tokens/<uid>. */
class Token(var token: String = "")
