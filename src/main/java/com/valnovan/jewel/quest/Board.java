package com.valnovan.jewel.quest;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

/**
 * 8x8 grid, indexed x first. The second index is the height, with 0 at the top and 7 at the
 * bottom.
 */
public final class Board
{
	private Tile cells[][];
	
	public Board ()
	{
		cells = new Tile[8][8];
	}
	
	//Deep copy constructor.
	public Board (Board board)
	{
		// Every cell of the source must be non-null. new Board() leaves cells null until fillBoard
		// runs.
		cells = new Tile[8][8];
		for (int x = 0 ; x < 8 ; x++)
			for (int y = 0 ; y < 8 ; y++)
				cells[x][y] = new Tile(board.cells[x][y]);
	}
	
	/**
	 * Returns null outside 0..7 instead of throwing. swapCells and clearCell do no such check.
	 */
	public final Tile getCell (int x, int y)
	{
		//Out of bounds
		if (x < 0 || x > 7 || y < 0 || y > 7)
			return null;
		else
			return cells[x][y];
	}
	
	public final Tile[][] getCells ()
	{
		return cells;
	}
	
	//Skips setting offset paramaters, but should only be needed for temporary board anyway.
	public final void swapCells (int x1, int y1, int x2, int y2)
	{
		Tile temp = cells[x1][y1];
		cells[x1][y1] = cells[x2][y2];
		cells[x2][y2] = temp;		
	}
	
	public final void clearCell (int x, int y)
	{
		// Changes the kind in place, so the Tile keeps its fall fields.
		cells[x][y].setKind (Tile.TileKind.sqEmpty);
	}
	
	//Fills the board
	public final void fillBoard ()
	{
		// Rerolls the whole board until it has no ready-made match and at least one move. startY
		// is -7..-1, so with y=3 and startY=-5 the fallDistance is 8.
		do {
			//Set up a random board
			for (int x = 0 ; x < 8 ; x++)
			{
				for (int y = 0 ; y < 8 ; y++)
				{
					cells[x][y] = new Tile(Tile.toKind(MathUtils.random(1,7)));
					
					//Falling from the ceiling.
					cells[x][y].falling = true;
					cells[x][y].startY = MathUtils.random(-7,-1);
					cells[x][y].fallDistance = y - cells[x][y].startY;
				}
			}
			
			//Ensure there isn't a match or an original board with no possible moves
		} while(!findMatches().isEmpty() || findHintMove().isEmpty());
	}
	
	//Take cells positioned on top and lower them into spaces which were cleared
	public final void settleCells ()
	{
		for (int x = 0 ; x < 8 ; x++)
		{
			// Walks bottom-up. Each empty cell adds one to the fallDistance of every cell above
			// it, so a tile with two empties below falls 2. fallDistance must start at 0, as
			// resetCells leaves it.
			for (int y = 7 ; y >= 0 ; y--)
			{
				cells[x][y].startY = y;
				if (cells[x][y].isKind(Tile.TileKind.sqEmpty))
				{
					for (int i = y-1 ; i >= 0 ; i--)
					{
						cells[x][i].falling = true;
						cells[x][i].fallDistance++;
						if (cells[x][i].fallDistance > 7)
							System.out.println("WARNING");
					}
				}
			}
		}
	}
	
	public final void moveFallingCells ()
	{
		for (int x = 0 ; x < 8 ; x++)
		{
			// Bottom-up, so each tile moves into a slot already vacated. A top-down pass would
			// overwrite tiles not yet moved.
			for (int i = 7 ; i >= 0 ; i--)
			{
				if (cells[x][i].falling && !cells[x][i].isKind(Tile.TileKind.sqEmpty))
				{
					int offset = cells[x][i].fallDistance;
					if (i+offset > 7)
						System.out.println("WARNING");
					cells[x][i+offset] = cells[x][i];
					cells[x][i] = new Tile(Tile.TileKind.sqEmpty);
				}
			}
		}
	}
	
	public final void refillEmptyCells ()
	{
		int emptyAtTop;
		for (int x = 0 ; x < 8 ; x++)
		{
			// Counts the empty cells at the top of the column. With 2 there, each new tile starts
			// 2 rows higher (startY = y-2) and falls 2.
			emptyAtTop = 0;
			for (int i = 0 ; i < 8 ; i++)
			{
				if (cells[x][i].isKind(Tile.TileKind.sqEmpty))
					emptyAtTop++;
				else
					break;
			}
			
			for (int y = 0; y < 8 ; y++)
			{
				if (cells[x][y].isKind(Tile.TileKind.sqEmpty))
				{
					cells[x][y].setKind (Tile.toKind(MathUtils.random(1,7)));
					cells[x][y].falling = true;
					cells[x][y].startY = y - emptyAtTop;
					cells[x][y].fallDistance = emptyAtTop;
				}
			}
		}
	}
	
	public final MatchGroups findMatches ()
	{
		int x2, y2;
		MatchGroups groups = new MatchGroups();
		
		//Check rows
		for (int y = 0 ; y < 8 ; y++)
		{
			// A run of 3 needs two more cells after its start, so starts stop at 5. Setting x =
			// x2-1 makes the next start follow the run: a run over 0..3 resumes at 4. Empty cells
			// never start a run.
			for (int x = 0 ; x < 6 ; x++)
			{
				MatchList matches = new MatchList();
				matches.add(new Cell(x,y));
				for (x2 = x+1 ; x2 <8 ; x2++)
				{
					if (cells[x][y].matches(cells[x2][y]) && !cells[x][y].isKind(Tile.TileKind.sqEmpty))
						matches.add(new Cell(x2,y));
					else break;
				}
				if (matches.size() > 2)
					groups.add(matches);
				//Back up one
				x = x2-1;
			}
		}
		
		//Check columns
		for (int x = 0 ; x < 8 ; x++)
		{
			for (int y = 0 ; y < 6 ; y++)
			{
				MatchList matches = new MatchList();
				matches.add(new Cell(x, y));
				for (y2 = y+1 ; y2 <8 ; y2++)
				{
					if (cells[x][y].matches(cells[x][y2]) && !cells[x][y].isKind(Tile.TileKind.sqEmpty))
						matches.add(new Cell(x, y2));
					else break;
				}
				if (matches.size() > 2)
					groups.add(matches);
				//Back up one
				y = y2-1;
			}
		}
		
		return groups;
	}
	
	/**
	 * Returns [(-1,-1)] when a match already exists, the first cell with a matching swap, or an
	 * empty list when no move exists.
	 */
	public final ArrayList<Cell> findHintMove ()
	{
		ArrayList<Cell> position = new ArrayList<Cell>();
		
		//If theres already a move, stop and hint that
		MatchGroups currentMoveCheck = findMatches();
		if (!currentMoveCheck.isEmpty())
		{
			Cell cell = new Cell(-1,-1);
			position.add(cell);
			return position;
		}
		
		//Create a temporary board so the original scene isn't changed.
		Board temp = new Board(this);
		
		//Starting with 0, swap cells. Then check for matches. Swap back.
		for (int x = 0 ; x < 8 ; x++)
		{
			// For each cell it tries up, down, left and right. Each failed swap is undone, so temp
			// equals the original board before every try.
			for (int y = 0 ; y < 8 ; y++)
			{
				if (y > 0)
				{
					temp.swapCells(x, y, x, y-1);
					MatchGroups move = temp.findMatches();
					if (!move.isEmpty())
					{
						position.add(new Cell(x,y));
						return position;
					}
					else temp.swapCells(x, y, x, y-1);
				}
				if (y < 7)
				{
					temp.swapCells(x, y, x, y+1);
					MatchGroups move = temp.findMatches();
					if (!move.isEmpty())
					{
						position.add(new Cell(x,y));
						return position;
					}
					else temp.swapCells(x, y, x, y+1);
				}
				if (x > 0)
				{
					temp.swapCells(x, y, x-1, y);
					MatchGroups move = temp.findMatches();
					if (!move.isEmpty())
					{
						position.add(new Cell(x,y));
						return position;
					}
					else temp.swapCells(x, y, x-1, y);
				}
				if (x < 7)
				{
					temp.swapCells(x, y, x+1, y);
					MatchGroups move = temp.findMatches();
					if (!move.isEmpty())
					{
						position.add(new Cell(x,y));
						return position;
					}
					else temp.swapCells(x, y, x+1, y);
				}
			}
		}
		
		//No matches were found
		return position;
	}
	
	//Used for reverting a player swap
	public final void resetCells ()
	{
		// Resets only the animation state; tile kinds stay as they are.
		for (int x = 0 ; x < 8 ; x++)
		{
			for (int y = 0 ; y < 8 ; y++)
			{
				cells[x][y].falling = false;
				cells[x][y].startY = y;
				cells[x][y].fallDistance = 0;
			}
		}
	}
	
	@Override
	public final String toString ()
	{
		// Debug dump of (startY, fallDistance) for each cell, one line per first index.
		String output = "";
		for (int x= 0 ; x < 8 ; x++)
		{
			for (int y = 0 ; y < 8 ; y++)
			{
				output = output + "(" + cells[x][y].startY + ", " + cells[x][y].fallDistance + ")" + "  ";
			}
			output = output + "\n";
		}
		return output + "\n";
	}
}
