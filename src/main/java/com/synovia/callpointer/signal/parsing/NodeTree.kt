package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallNodeSummary

// Snapshot nodes are a pre-order walk with depths; these helpers read the tree back from it.

/** Indices of the nodes one level below `nodes[index]`. */
fun directChildren(nodes: List<CallNodeSummary>, index: Int): List<Int> {
    val depth = nodes[index].depth
    val children = mutableListOf<Int>()
    for (i in index + 1 until nodes.size) {
        if (nodes[i].depth <= depth) break
        if (nodes[i].depth == depth + 1) children += i
    }
    return children
}

/** `nodes[index]` followed by all its descendants, in pre-order. */
fun subtree(nodes: List<CallNodeSummary>, index: Int): List<CallNodeSummary> {
    val depth = nodes[index].depth
    var end = index + 1
    while (end < nodes.size && nodes[end].depth > depth) end++
    return nodes.subList(index, end)
}

/** The visible texts and descriptions of a row, normalized, one per line. */
fun rowRaw(nodes: List<CallNodeSummary>): String = nodes.filter { it.visible }
    .flatMap { listOf(it.text, it.description) }
    .map(CallTextNormalizer::normalize)
    .filter { it.isNotBlank() }
    .joinToString("\n")
