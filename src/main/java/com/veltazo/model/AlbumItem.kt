/*
 * Models the rows of a grouped album list, where headers and photos are the two row kinds.
 */
package com.veltazo.model

import common.GroupKey

sealed class AlbumItem {

    data class HeaderItem(
        val title: GroupKey,
        val groupIds: List<Int>
    ): AlbumItem()

    data class PhotoItem(
        val photo: Photo
    ): AlbumItem()

    companion object {
        /**
         * Each group becomes a header holding its photos' ids, then its photos, in map order; an
         * empty group still yields a header.
         */
        fun mapToAlbumItemList(map: Map<out GroupKey, List<Photo>>) =
            map.flatMap { (title, photo) ->
                listOf(HeaderItem(title, photo.map { it.id })) +
                        photo.map { PhotoItem(it) }
            }
    }
}
