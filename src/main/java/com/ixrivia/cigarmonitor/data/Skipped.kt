package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

/**
 * An entry of a watch request that was not added (already watched); only the count is shown.
 */
@Serializable
class Skipped
