/*
 * Builds a two-level subject tree from a JSON array and also converts subjects to and from JSON
 * with Gson. transform reads each parent and its direct children, then returns the parents sorted
 * by name.
 */
package com.welvorio.welvorio.models

import com.google.gson.Gson
import org.json.JSONArray

data class BookSubject(val name: String, val id: Int, val children: List<BookSubject>, val resourcePath: String) {

	fun serialize(): String = Gson().toJson(this)

	companion object {

		fun deserialize(string: String): BookSubject = Gson().fromJson<BookSubject>(string, BookSubject::class.java)

		fun serialize(bookSubject: BookSubject): String = Gson().toJson(bookSubject)

		// Example: parents named biology and art become BIOLOGY and ART and are returned in the
		// order ART, BIOLOGY; a missing key makes org.json throw.
		fun transform(objects: JSONArray): List<BookSubject> {
			val bookSubjects = ArrayList<BookSubject>()

			for (i in 0 until objects.length()) {
				val jsonObject = objects.getJSONObject(i)
				val children = ArrayList<BookSubject>()

				val id = jsonObject.getInt("id")
				val name = jsonObject.getString("name")
				val resourcePath = jsonObject.getString("resource_uri")

				val childrenArray = jsonObject.getJSONArray("children")
				for (k in 0 until childrenArray.length()) {
					val childObject = childrenArray.getJSONObject(k)

					val childId = childObject.getInt("id")
					val childName = childObject.getString("name")
					val childResourcePath = childObject.getString("resource_uri")

					// Children keep their original case and always have an empty children list, so
					// any deeper levels are dropped.
					children.add(BookSubject(childName, childId, emptyList(), childResourcePath))
				}

				bookSubjects.add(BookSubject(name.toUpperCase(), id, children, resourcePath))
			}

			if (bookSubjects.size > 1) {
				bookSubjects.sortBy { it.name }
			}

			return bookSubjects
		}
	}
}
