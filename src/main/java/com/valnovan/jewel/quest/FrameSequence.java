package com.valnovan.jewel.quest;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class FrameSequence
{
	final float frameDuration;
	final TextureRegion[] frames;
	
	//Takes the duration of each sub animation and the TextureRegions of the frames
	public FrameSequence (float duration, TextureRegion... regions)
	{
		frameDuration = duration;
		frames = regions;
	}
	
	//type 0 - infinitely loop
	//type 1 - stay on last frame
	public final TextureRegion getFrame (float runTime, int type)
	{
	    // frames must be non-empty. With duration 0.1 and runTime 0.35 this gives frame 3. With 3
	    // frames, type 1 clamps that to 2 and type 0 wraps it to 0.
	    int currentFrame = (int) (runTime / frameDuration);
	    if (type == 1)
	    	currentFrame = Math.min (frames.length-1, currentFrame);
	    else
	    	currentFrame = currentFrame % frames.length;
	    return frames[currentFrame];
	    
	}
}
