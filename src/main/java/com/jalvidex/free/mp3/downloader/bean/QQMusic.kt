package com.jalvidex.free.mp3.downloader.bean

/**
 * Numeric fields start at 0 and the rest at null. A caller has to treat those values as not set.
 */
class QQMusic {
    var albumid = 0
    var albummid: String? = null
    var albumname: String? = null
    var artist: String? = null
    var interval = 0
    var path: String? = null
    /**
     * Null until assigned; callers must check it before iterating.
     */
    var singer: List<Singer>? = null
    var songid = 0
    var songmid: String? = null
    var songname: String? = null

    /**
     * Being an inner class, a Singer can only be created through an existing QQMusic
     * instance.
     */
    inner class Singer {
        var id = 0
        var name: String? = null
    }
}
