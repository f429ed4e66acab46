package com.valnovan.jewel.quest;

/**
 * The default (-1,-1) is the same sentinel findHintMove uses for "match already on board".
 */
public final class Cell
{
	public int x, y;
	
	public Cell ()
	{
		x = -1;
		y = -1;
	}
	
	public Cell (int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	// Cells are equal by position, so MatchGroups.containsMatch finds a cell built anew.
	@Override
	public final boolean equals (Object o)
	{
		return o instanceof Cell && ((Cell)o).x == x && ((Cell)o).y == y;
	}
	
	@Override
	public final int hashCode ()
	{
		return x * 8 + y;
	}
}
