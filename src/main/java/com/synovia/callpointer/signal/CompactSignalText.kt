/*
 * Six display strings for a compact signal: title, price, route, timing and footer.
 */
package com.synovia.callpointer.signal

data class CompactSignalText(val title:String, val price:String, val departure:String, val destination:String, val timing:String, val footer:String)
