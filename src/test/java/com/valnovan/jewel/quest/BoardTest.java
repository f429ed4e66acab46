/*
 * Unit tests of Board built from digit strings, each digit mapped through Tile.toKind to a kind.
 * They check match groups, the hint search, the clear-settle-fall-refill sequence and fresh fills.
 * BASE and MOVE come from GameScreenTest, so both suites use the same boards.
 */
package com.valnovan.jewel.quest;

import static com.valnovan.jewel.quest.GameScreenTest.BASE;
import static com.valnovan.jewel.quest.GameScreenTest.MOVE;
import static org.junit.Assert.*;

import org.junit.Test;

/** Board's rules: match finding, hint search, settling, falling and refilling. */
public class BoardTest {
	/** rows[y].charAt(x) is the kind at (x, y); x runs left to right, y top down. */
	static Board board (String... rows) {
		// Only the 8x8 top-left of the given rows is read, into cells indexed [x][y].
		Board b = new Board();
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				b.getCells()[x][y] = new Tile(Tile.toKind(rows[y].charAt(x) - '0'));
		return b;
	}

	@Test
	public void findsEachRunOfThreeOrMoreOnce () {
		assertTrue(board(BASE).findMatches().isEmpty());
		String[] rows = BASE.clone();
		rows[0] = "12344555"; // a run reaching the right edge, and the top of an L
		rows[1] = "11112225"; // runs of four and three on one row
		rows[2] = "71234565";
		rows[5] = "23450002"; // empty cells never match
		rows[6] = "56712342";
		rows[7] = "12345672"; // a column run reaching the bottom
		MatchGroups groups = board(rows).findMatches();
		// Row runs come first, scanned top down and left to right, then column runs. (7,0) sits in
		// both its row run and its column run, so one cell may belong to two groups.
		assertEquals("[Matches: (5, 0)(6, 0)(7, 0), Matches: (0, 1)(1, 1)(2, 1)(3, 1), Matches: (4, 1)(5, 1)(6, 1), "
			+ "Matches: (7, 0)(7, 1)(7, 2), Matches: (7, 5)(7, 6)(7, 7)]", groups.toString());
		// (7,1) matches only through the column run (7,0)-(7,2); (4,0) is the second of just two
		// 4s, so it is in no group.
		assertTrue(groups.containsMatch(new Cell(7, 1)));
		assertFalse(groups.containsMatch(new Cell(4, 0)));
	}

	@Test
	public void hintSearchAnswersMatchedMoveOrNone () {
		Board b = board(MOVE);
		b.swapCells(0, 6, 0, 7);
		// (-1,-1) is the marker for a board that already holds a match.
		assertEquals(new Cell(-1, -1), b.findHintMove().get(0)); // a match is already there
		assertTrue(board(BASE).findHintMove().isEmpty());
		b = board(MOVE);
		assertEquals(1, b.findHintMove().size());
		assertEquals(new Cell(0, 6), b.findHintMove().get(0)); // first cell scanned whose swap matches
		assertTrue(b.findMatches().isEmpty()); // the search swapped a copy only
	}

	@Test
	public void clearedCellsAreFilledByGemsFallingAndNewOnesFromAbove () {
		Board b = board(BASE);
		b.resetCells();
		b.clearCell(2, 3);
		b.clearCell(2, 5);
		b.clearCell(5, 0);
		// The order matters: clear, settle, move the falling cells, then refill the gaps left at
		// the top.
		b.settleCells();
		b.moveFallingCells();
		b.refillEmptyCells();
		// Column 2 (top down 3 6 2 5 1 4 7 3) lost y 3 and 5: y 0-2 fall 2, y 4 falls 1, two new on top.
		String col = "", fall = "";
		for (int y = 0; y < 8; y++) {
			Tile t = b.getCell(2, y);
			if (y > 1) col += t.getKind().ordinal();
			fall += t.falling ? t.startY + ">" + t.fallDistance + " " : "- ";
			assertFalse(t.isKind(Tile.TileKind.sqEmpty));
		}
		assertEquals("362173", col);
		// Each entry is startY>fallDistance, by destination row. New gems start at -2 and -1 and
		// fall 2, y 0-2 also fall 2, y 4 falls 1 onto y 5, and y 6-7 stay put.
		assertEquals("-2>2 -1>2 0>2 1>2 2>2 4>1 - - ", fall);
		Tile top = b.getCell(5, 0);
		assertTrue(top.falling && top.startY == -1 && top.fallDistance == 1 && !top.isKind(Tile.TileKind.sqEmpty));
		// Every other cell must keep its BASE kind and must not fall.
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				if (x != 2 && (x != 5 || y != 0)) {
					assertFalse(b.getCell(x, y).falling);
					assertEquals(BASE[y].charAt(x) - '0', b.getCell(x, y).getKind().ordinal());
				}
	}

	@Test
	public void aNewBoardHasNoMatchAHintAndDropsInFromAbove () {
		Board b = new Board();
		// Twenty fills, each checked for no match, at least one move and every gem dropping in.
		for (int i = 0; i < 20; i++) {
			b.fillBoard();
			assertTrue(b.findMatches().isEmpty());
			assertFalse(b.findHintMove().isEmpty());
			for (int x = 0; x < 8; x++)
				for (int y = 0; y < 8; y++) {
					Tile t = b.getCell(x, y);
					// Each gem starts between one and seven rows above the board and falls exactly
					// to its own row: startY + fallDistance == y.
					assertTrue(t.falling && t.startY < 0 && t.startY >= -7 && t.startY + t.fallDistance == y);
				}
		}
	}
}
