/*
 * Draws a score popup that drifts and fades out over 0.75 seconds. Each render call adds the
 * frame's delta time to elapsed and derives alpha from it. It then draws the text twice in white,
 * shifted two units each way as a halo, and once in black on top. Callers keep rendering it until
 * isFinished returns true.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class FloatingText
{
	//private variables
	private Game game;
	private BitmapFont font;
	private String text;
	private Vector2 position;
	private float elapsed;
	
	//Constructor
	public FloatingText (Game game, BitmapFont font, int points, float x, float y, boolean bPlus)
	{
		this.game = game;
		this.font = font;

		if (!bPlus)
			text = points + "";
		else
			text = "+" + points;

		position = new Vector2 (x, y);
		elapsed = 0f;
	}
	
	public final void render ()
    {
		SpriteBatch batch = game.getSpriteBatch();
		
		elapsed += Gdx.graphics.getDeltaTime();
		
        // At elapsed 0.375, alpha is 0.5, so the text is drawn 10 units lower in y than its start;
        // alpha goes below zero if render runs past 0.75.
        float alpha = 1 - (elapsed / 0.75f);
        // The 12-unit shift to the left roughly centers the text on the given x.
        Vector2 literalPosition = new Vector2 (position.x - 12, 
        									(position.y - (20 * (1-alpha))));
    	//Draw Points
    	Color temp = font.getColor();
    	//Whiteish background
    	font.setColor(new Color (1, 1, 1, alpha));
    	font.draw(batch, text, (int)literalPosition.x-2, (int)literalPosition.y-2);
    	font.draw(batch, text, (int)literalPosition.x+2, (int)literalPosition.y+2);
    	//Black text
    	font.setColor(new Color(0.0f, 0.0f, 0.0f, alpha));
    	font.draw(batch, text, (int)literalPosition.x, (int)literalPosition.y);
    	font.setColor(temp);
    }
	
	public final boolean isFinished ()
	{
		if (elapsed >= 0.75f)
			return true;
		else
			return false;
	}
}
