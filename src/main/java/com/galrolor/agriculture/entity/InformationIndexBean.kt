/*
 * Pairs a mutable list of Classify with a mutable list of Information.
 */
package com.galrolor.agriculture.entity

import java.util.ArrayList

data class InformationIndexBean(
    val classify: ArrayList<Classify>,
    val informations: ArrayList<Information>
)
