/*
 * Pairs a mutable ArrayList of CaseEntity records with an ArrayList of Classify records.
 */
package com.galrolor.agriculture.entity

data class CaseIndexEntity(
    val cases: ArrayList<CaseEntity>,
    val classify: ArrayList<Classify>
)
