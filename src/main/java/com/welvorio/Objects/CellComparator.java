/*
 * Orders cells by lower y first and, for equal y, by lower x; the same position gives 0.
 */
package com.welvorio.Objects;

import java.util.Comparator;

public class CellComparator implements Comparator<Cell> {

    @Override
    public int compare(Cell a, Cell b) {
        return a.getY() < b.getY() ? -1 : a.getY() > b.getY() ? +1 :
                a.getX() < b.getX() ? -1 : a.getX() > b.getX() ? +1 : 0;
    }
}
