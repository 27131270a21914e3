/*
 * Names a section and records the id of its first page. equals and hashCode both use these two
 * fields and allow null in either, so sections can serve as keys in hash-based collections.
 */
package com.welvorio.Objects;

public class Section {
    private String firstPageId;
    private String name;

    public Section(String firstPageId, String name) {
        this.firstPageId = firstPageId;
        this.name = name;
    }

    public String getFirstPageId() {
        return firstPageId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Section section = (Section) o;

        if (firstPageId != null ? !firstPageId.equals(section.firstPageId) : section.firstPageId != null)
            return false;
        return !(name != null ? !name.equals(section.name) : section.name != null);

    }

    @Override
    public int hashCode() {
        // A null field adds 0. Otherwise result = 31 * firstPageId hash + name hash.
        int result = firstPageId != null ? firstPageId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Section{" +
                "firstPageId='" + firstPageId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
