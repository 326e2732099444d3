package com.elvafen.net.model

import java.io.Serializable

/**
 * Description:分页 Response
 */
data class ApiPagerResponse<T>
(
        var list: List<T>,
        val totalnum: Int,
        val totalpage: Int,
        var currpage: Int
) : Serializable {
    fun isEmpty(): Boolean {
        return list.isEmpty()
    }

    /**
     * Page numbering starts at 1, so page 1 means the list replaces rather than appends.
     */
    fun isRefresh(): Boolean {
        return currpage == 1
    }

    /**
     * More pages follow only while currpage is below totalpage, so an empty result with
     * totalpage 0 reports none.
     */
    fun hasMore(): Boolean {
        return currpage < totalpage
    }
}
