/*
 * Serializable integer tallies, each zero by default; backticks allow the keyword in as a name.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class Counts(
    val items: Int = 0,
    val `in`: Int = 0,
    val out: Int = 0,
    val unknown: Int = 0,
    val blocked: Int = 0,
    val error: Int = 0,
)
