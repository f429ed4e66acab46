package com.valnovan.jewel.quest;

/**
 * One board cell's gem, with its drop animation: the gem is drawn falling from row startY by
 * fallDistance rows while falling is set.
 */
public final class Tile {
	/** sqEmpty, then the seven gems in the order of diamond-1.png to diamond-7.png. */
	public enum TileKind {
		sqEmpty, sqWhite, sqRed, sqPurple, sqOrange, sqGreen, sqYellow, sqBlue
	}

	private TileKind kind;
	public boolean falling;
	public int startY;
	public int fallDistance;

	public Tile (TileKind kind) {
		this.kind = kind;
	}

	public Tile (Tile tile) {
		kind = tile.kind;
		falling = tile.falling;
		startY = tile.startY;
		fallDistance = tile.fallDistance;
	}

	/** 1 to 7 give the seven gems; 0 gives sqEmpty. */
	public static TileKind toKind (int n) {
		return TileKind.values()[n];
	}

	public TileKind getKind () {
		return kind;
	}

	public void setKind (TileKind kind) {
		this.kind = kind;
	}

	public boolean isKind (TileKind kind) {
		return this.kind == kind;
	}

	public boolean matches (Tile tile) {
		return kind == tile.kind;
	}
}
