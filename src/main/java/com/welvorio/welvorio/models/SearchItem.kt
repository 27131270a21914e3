/*
 * Builds SearchItem values from two JSON result shapes and turns them into and out of JSON text
 * with Gson. fromSubject reads a "textbooks" array directly, while fromAlgolia reads a "hits"
 * array and maps each entry through transformFrom. Each entry must carry every key that is read,
 * or getString throws JSONException and no list is returned. serialize and serializing give the
 * same Gson text, which deserialize reads back into a SearchItem.
 */
package com.welvorio.welvorio.models

import com.google.gson.Gson
import org.json.JSONObject

data class SearchItem (val title: String, val isbn: String, val coverImageThumbnailString: String) {
    companion object {
        fun serialize(searchItem: SearchItem): String {
            return Gson().toJson(searchItem)
        }
        fun deserialize(string: String): SearchItem {
            return Gson().fromJson(string, SearchItem::class.java)
        }
        private fun transformFrom(json: JSONObject): SearchItem {
            val title = json.getString("title")
            val isbn = json.getString("isbn")
            // The thumbnail comes from "search_thumbnail_retina" here, whereas fromSubject reads
            // "cover_image_thumbnail".
            val coverImageThumbnailString = json.getString("search_thumbnail_retina")
            return SearchItem(title, isbn, coverImageThumbnailString)
        }
        fun fromSubject(rootObject: JSONObject): List<SearchItem> {
            val searchItems = mutableListOf<SearchItem>()
            val array = rootObject.getJSONArray("textbooks")
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                // Authors are not kept, but the entry must still have them
                json.getString("authors")
                val coverImageThumbnailString = json.getString("cover_image_thumbnail")
                val title = json.getString("title")
                val isbn = json.getString("isbn")
                searchItems.add(SearchItem(title, isbn, coverImageThumbnailString))
            }
            // toList hands back a read-only copy, so callers cannot add to the list that was
            // filled here.
            return searchItems.toList()
        }
        fun fromAlgolia(rootObject: JSONObject): List<SearchItem> {
            val searchItems = mutableListOf<SearchItem>()
            val array = rootObject.getJSONArray("hits")
            // An empty "hits" array returns emptyList. Otherwise the mutable list itself is
            // returned, not a copy as in fromSubject.
            if (array.length() == 0) return emptyList()
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                searchItems.add(transformFrom(json))
            }
            return searchItems
        }
    }

    /**
     * Gives the same text as serialize(this).
     */
    fun serializing(): String {
        return Gson().toJson(this)
    }
}
