package com.synovia.callpointer.signal

/** One entry per Callmaner package; the name prefixes screen codes such as `SHARP1_LIST`. */
enum class CallmanerVariant(val packageName: String?) {
    SHARP1("com.callmanerdriver2sharp1"),
    SHARP2("com.callmanerdriver2sharp2"),
    UNKNOWN(null);

    companion object {
        fun fromPackage(pkg: String?): CallmanerVariant = entries.firstOrNull { it.packageName != null && it.packageName == pkg } ?: UNKNOWN
    }
}
