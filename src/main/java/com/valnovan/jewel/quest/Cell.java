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
}
