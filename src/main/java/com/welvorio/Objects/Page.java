/*
 * Pairs a page id with its name, and picks from a list of pages the one nearest to a given page.
 */
package com.welvorio.Objects;

import java.util.List;

public class Page {
    private String id;
    private String name;

    public Page(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Page page = (Page) o;

        if (id != null ? !id.equals(page.id) : page.id != null) return false;
        return !(name != null ? !name.equals(page.name) : page.name != null);

    }

    @Override
    public String toString() {
        return "Page{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Returns the candidate whose name, read as an integer, differs least from the source's name,
     * and ties keep the earlier candidate. Example: with source 12 and candidates 10, 13 and x,
     * the differences are 2 and 1, x is skipped unless it equals 12 ignoring case, and 13 wins. A
     * non-numeric candidate whose name matches the source ignoring case is returned at once, even
     * over an earlier numeric pick. A non-numeric source skips all numeric candidates, and an
     * empty list gives null.
     */
    public static Page closest(Page sourcePage, List<Page> pagesInRange) {
        int min = Integer.MAX_VALUE;
        Page closest = null;
        for (Page candidatePage : pagesInRange) {
            int candidatePageNum;
            try {
                candidatePageNum = Integer.parseInt(candidatePage.getName());
            }
            catch (Exception e) {
                e.printStackTrace();
                if (candidatePage.getName().equalsIgnoreCase(sourcePage.getName())) {
                    closest = candidatePage;
                    break;
                }
                continue;
            }
            int pageNum;
            try {
                pageNum = Integer.parseInt(sourcePage.getName());
            }
            catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            final int diff = Math.abs(candidatePageNum - pageNum);
            if (diff < min) {
                min = diff;
                closest = candidatePage;
            }
        }
        return closest;
    }
}
