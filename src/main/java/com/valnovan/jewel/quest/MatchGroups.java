/*
 * Holds a list of match lists; containsMatch scans them in order and returns true at the first one
 * holding the cell.
 */
package com.valnovan.jewel.quest;

import java.util.ArrayList;

/**
 * Contains several match lists, or match groups.
 *
 */
@SuppressWarnings("serial")
public final class MatchGroups extends ArrayList<MatchList> {
   public final boolean containsMatch(Cell cell)
   {
      final int n = size();
      for (int k = 0; k < n; ++k) {
         if (get(k).contains(cell)) return true;
      }
      return false;
   }

}
