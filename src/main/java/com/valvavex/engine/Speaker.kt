/*
 * Defines the two speaker labels, MATCH and USER, as compile-time string constants.
 */
package com.valvavex.engine

object Speaker { const val MATCH = "MATCH"; const val USER = "USER" }
