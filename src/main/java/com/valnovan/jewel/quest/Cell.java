package com.valnovan.jewel.quest;

/**
 * The default (-1,-1) is the same sentinel findHintMove uses for "match already on board".
 */
public final class Cell
{
	public int row, col;
	
	public Cell ()
	{
		row = -1;
		col = -1;
	}
	
	public Cell (int x, int y)
	{
		row = x;
		col = y;
	}
	
	// Cells are equal by position, so MatchGroups.containsMatch finds a cell built anew.
	@Override
	public final boolean equals (Object o)
	{
		return o instanceof Cell && ((Cell)o).row == row && ((Cell)o).col == col;
	}
	
	@Override
	public final int hashCode ()
	{
		return row * 8 + col;
	}
}
