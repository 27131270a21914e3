/*
 * Lists the attribute names an event may carry; each value string becomes the key in the
 * serialized attributes map.
 */
package com.welvorio.welvorio.analytics

enum class AttributeKey(val value: String) {
    BookIsbn("book_isbn"),
    BookId("book_id"),
    BookTitle("book_title"),
    SubjectTitles("subject_titles"),
    SubjectId("subject_id"),
    ChapterSectionTitle("chapter_section_title"),
    ExerciseId("exercise_id"),
    PageName("page_name"),
    Plan("plan"),
    UpgradeOrigin("upgrade_origin")
}
