package com.ixrizo.office.Adminsoftexpoit.Notifications

/** The messaging service's Retrofit interface; the app makes no call through it yet. */
interface APIService
