/*
 * Mutable list of ZuoWuClassifyItem entries, adding a position-based remove helper.
 */
package com.galrolor.agriculture.entity

class ZuoWuClassify : ArrayList<ZuoWuClassifyItem>() {
    /**
     * Delegates to removeAt, so an out-of-range index throws IndexOutOfBoundsException.
     */
    fun remove_2(index: Int): ZuoWuClassifyItem {
        return removeAt(index)
    }
}
