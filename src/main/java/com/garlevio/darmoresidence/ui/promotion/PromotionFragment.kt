/*
 * Holds file-private keys for two argument bundle entries.
 */
package com.garlevio.darmoresidence.ui.promotion

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
