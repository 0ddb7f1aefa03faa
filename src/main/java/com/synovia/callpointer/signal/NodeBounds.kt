/*
 * Holds an integer rectangle given by its left, top, right and bottom edges.
 */
package com.synovia.callpointer.signal

data class NodeBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)
