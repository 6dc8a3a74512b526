/*
 * Hands objects (an article, a list of articles) from one screen to the next without putting
 * them in the intent: save keeps the object in memory under the tag of the screen that will read
 * it and returns a key for the extras; get and getList read it back; clear drops everything kept
 * for a tag.
 */
package com.tallevel.noticiasplay.utilities

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object ExtrasHandler {

    private val store = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()
    private val counter = AtomicLong()

    @JvmStatic
    fun save(obj: Any?, tag: String): String {
        val key = "extra_" + counter.incrementAndGet()
        if (obj != null) store.getOrPut(tag) { ConcurrentHashMap() }[key] = obj
        return key
    }

    @JvmStatic
    operator fun get(key: String?, tag: String): Any? {
        if (key == null) return null
        return store[tag]?.get(key)
    }

    @JvmStatic
    fun getList(key: String?, tag: String): List<Any?>? = get(key, tag) as? List<Any?>

    @JvmStatic
    fun clear(tag: String) {
        store.remove(tag)
    }
}
