/*
 * Holds values of any type in one process-wide HashMap. Setting an existing key replaces its
 * value, and instance returns that same single object.
 */
package com.fenmetix.supersdk.utils.data

/** Key/value store shared by the whole process. */
object DataHelper {
    private val mData = HashMap<String, Any>()

    fun instance() = this

    fun setKeyObj(key: String, value: Any) {
        mData[key] = value
    }

    /** @return the value set under key, or null */
    fun getObj(key: String) = mData[key]
}
