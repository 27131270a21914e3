/*
 * Describes one content item placed at a grid position, with its text and two image strings, and
 * keeps its x and y in an android Point. equals compares the position and all three strings, with
 * two nulls counting as equal.
 */
package com.welvorio.Objects;

import android.graphics.Point;

public class Cell  {

    /**
     * Set once in the constructor, so it is never null. getX and getY read it, and CellComparator
     * orders cells by these two values.
     */
    private Point co;
    private String text;
    private String latexImage;
    private String altImage;

    public Cell(int x, int y, String text, String latexImage, String altImage) {
        co = new Point(x,y);
        this.text = text;
        this.latexImage = latexImage;
        this.altImage = altImage;
    }

    public int getX() {
        return co.x;
    }

    public int getY() {
        return co.y;
    }

    public String getText() {
        return text;
    }

    public String getLatexImage() {
        return latexImage;
    }

    public String getAltImage() {
        return altImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cell cell = (Cell) o;

        // Point.equals matches on x and y, so cells at the same position with equal strings are
        // equal.
        if (co != null ? !co.equals(cell.co) : cell.co != null) return false;
        if (text != null ? !text.equals(cell.text) : cell.text != null) return false;
        if (latexImage != null ? !latexImage.equals(cell.latexImage) : cell.latexImage != null)
            return false;
        return !(altImage != null ? !altImage.equals(cell.altImage) : cell.altImage != null);

    }

    @Override
    public String toString() {
        return "Cell{" +
                "co=" + co +
                ", text='" + text + '\'' +
                ", latexImage='" + latexImage + '\'' +
                ", altImage='" + altImage + '\'' +
                '}';
    }
}
