/*
 * Holds one ringtone's details in mutable properties, each defaulting to zero or empty, so an
 * instance can be built without arguments.
 */
package com.elremex.ringtone.utils

/**
 * Equality, hashCode and copy use all thirteen properties, including values changed after
 * construction.
 */
data class RingtoneData(
        var id: Int = 0,
        var name: String = "",
        var author: String = "",
        var homepage: String = "",
        var cc: String = "",
        var cc_url: String = "",
        var category: Int = 0,
        var size: String = "",
        var length: String = "",
        var address: String = "",
        var sequence: Int = 0,
        var popular: Int = 0,
        var new: Int = 0
)
