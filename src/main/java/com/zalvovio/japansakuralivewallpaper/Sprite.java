/*
 * One animated wallpaper sprite: a horizontal strip of equal-width frames cut from one bitmap, set
 * up from per-sprite string arrays indexed by spriteID. Each render call advances the frame on a
 * timer and moves the shared position Point by direction times delta. It then applies pendulum
 * swing, rotation or random scale, and draws. Callers steer it through setters; setTempCounter
 * with the temp directions makes the next calls move at double speed in those directions.
 */
package com.zalvovio.japansakuralivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite{
	private int layerID;
	/**
	 * The Point given to the constructor is stored as is, so render and the setters change the
	 * caller's object.
	 */
	private Point position;
	private Bitmap bitmapSprite;
	private Rect drawRect;
	private Random rand = new Random();
	private long frameLastTime, frameDelay;
	/**
	 * xDelta and yDelta are pixels moved per render call; tempCounter is how many calls the temp
	 * directions stay in force.
	 */
	private int xDirection, yDelta, yDirection, xTempDirection, yTempDirection, tempCounter, xDelta;
	private int frameNow;
	private int spriteFramesCount = 1;
	private int spriteWidth, spriteHeight;
	private int angleNow, angleDelta;
	private boolean rotate, pendulum;
	private boolean trajectoryRandom;
	/**
	 * For random-trajectory sprites this is a draw scale from 0.5 to 1.0 in steps of 0.1.
	 */
	private float scaleDelta;
	private int[] directions = {-1, 1};
	
	/**
	 * Heading of the motion step in degrees, 0 to 359: dx 2, dy 2 gives 45; dx -1, dy 0 gives 180;
	 * dx 0, dy -1 gives 270.
	 */
	private int getAngle(){
		double dx;
		double dy;
		int angle = 0;
		
		dx = xDirection * xDelta;
		dy = yDirection * yDelta;
		angle = (int)Math.toDegrees( Math.atan2(dy, dx) );
        if(angle < 0){angle += 360;}
		return angle;
	}
	
	/**
	 * Rounds half up for non-negative values: 87.5 gives 88, 87.4 gives 87.
	 */
	private int round(double toRound){
		return (toRound - (int)(toRound) < 0.5) ? (int)(toRound) : (int)(toRound) + 1;
	}

	public Sprite(Context context, int spriteID, Bitmap bitmap, Point startPoint, float X){
		layerID = spriteID;
		scaleDelta = 1;
		// With a non-empty position the powers are read as given. A random trajectory adds 0 or 1
		// to gravity and 0 to 99 ms to the frame delay. Otherwise deltas and delay stay 0, so the
		// sprite stands still. Parse failures are swallowed and leave the field's default.
		if(context.getResources().getStringArray(R.array.spritePosition)[spriteID].length() > 0){
			try{
				yDelta = Integer.valueOf(context.getResources().getStringArray(R.array.gravityPower)[spriteID]);
			}catch(Exception e){}
			try{
				xDelta = Integer.valueOf(context.getResources().getStringArray(R.array.windPower)[spriteID]);
			}catch(Exception e){}
			try{
				frameDelay = Integer.valueOf(context.getResources().getStringArray(R.array.frameDelay)[spriteID]);
			}catch(Exception e){}
		}else if(Boolean.valueOf(context.getResources().getStringArray(R.array.trajectoryRandom)[spriteID])){
			trajectoryRandom = true;
			scaleDelta = (rand.nextInt(6) + 5) / 10.0F;
			try{
				yDelta = Integer.valueOf(context.getResources().getStringArray(R.array.gravityPower)[spriteID]) + rand.nextInt(2);
			}catch(Exception e){}
			try{
				xDelta = Integer.valueOf(context.getResources().getStringArray(R.array.windPower)[spriteID]);
			}catch(Exception e){}
			try{
				frameDelay = Integer.valueOf(context.getResources().getStringArray(R.array.frameDelay)[spriteID]) + rand.nextInt(100);
			}catch(Exception e){}
		}
		angleDelta = 1;
		if(context.getResources().getStringArray(R.array.spriteType)[spriteID].equals("rotate")){
			rotate = true;
		}
		else if(context.getResources().getStringArray(R.array.spriteType)[spriteID].equals("pendulum")){
			pendulum = true;
		}
		try{
			xDirection = Integer.valueOf(context.getResources().getStringArray(R.array.windDirection)[spriteID]);
		}catch(Exception e){}
		try{
			yDirection = Integer.valueOf(context.getResources().getStringArray(R.array.gravityDirection)[spriteID]);
		}catch(Exception e){}
		try{
			spriteFramesCount = Integer.valueOf(context.getResources().getStringArray(R.array.spriteFrames)[spriteID]);
		}catch(Exception e){}
		frameNow = 0;
		drawRect = new Rect(0, 0, 0, 0);
		position = startPoint;
		bitmapSprite = bitmap;
		spriteHeight = bitmap.getHeight();
		// Frame width is the strip width over the frame count, e.g. 348 / 4 = 87.
		spriteWidth = round(bitmap.getWidth() / (double)spriteFramesCount);
		drawRect = new Rect(0, 0, spriteWidth, spriteHeight);
	}
	public void render(Canvas canvas, int X_offset){
		long nowTime = System.currentTimeMillis();
		// The frame advances once more than frameDelay ms have passed, wrapping back to 0 after
		// the last frame.
		if(nowTime > frameLastTime + frameDelay){
			frameLastTime = nowTime;
			frameNow++;
			if(frameNow >= spriteFramesCount)frameNow = 0;
		}
		drawRect.left = frameNow * spriteWidth;
		drawRect.right = drawRect.left + spriteWidth;
		// While tempCounter is positive, movement uses the temp directions at twice the delta.
		if(tempCounter > 0){
			position.x += xTempDirection * xDelta * 2;
			position.y += yTempDirection * yDelta * 2;
			tempCounter--;
		}else{
			position.x += xDirection * xDelta;
			position.y += yDirection * yDelta;
		}
		// The angle moves by 1 or 2 degrees per call, so a pendulum can pass ±90 by a degree
		// before it turns back.
		if(pendulum){
			if(angleNow >= 90)
				angleDelta = -1;
			else if(angleNow <= -90)
				angleDelta = 1;
		}
		else if(rotate){
			if(angleNow >= 360 || angleNow <= -360)
				angleNow = 0;
		}
		trajectoryRandom();
		// Only the drawn rectangle is shifted by X_offset; position stays in unshifted
		// coordinates.
		Rect destRect = new Rect(position.x + X_offset, position.y, (position.x + X_offset) + spriteWidth, position.y + spriteHeight);
		// save and restore keep this sprite's scale and rotation from reaching later drawing.
		canvas.save();
		if(trajectoryRandom){
			canvas.scale(scaleDelta, scaleDelta, position.x + X_offset + (spriteWidth / 2), position.y + (spriteHeight / 2));
		}
		if(pendulum || rotate){
			angleNow = angleNow + (angleDelta * (rand.nextInt(2) + 1));
			canvas.rotate(angleNow, position.x + X_offset + (spriteWidth / 2), position.y + (spriteHeight / 2));
		}
		canvas.drawBitmap(bitmapSprite, drawRect, destRect, null);
		canvas.restore();
	}
	/**
	 * Flips the horizontal direction when a 0 to 49 draw equals layerID, so only layer ids 0 to 49
	 * ever flip.
	 */
	private void trajectoryRandom(){
		if(trajectoryRandom)
			if(rand.nextInt(50) == layerID)xDirection = directions[rand.nextInt(2)];
	}
	public int getLayerID(){
		return layerID;
	}
	public Point getPosition() {
		return position;
	}
	/**
	 * Replaces the stored reference, so later moves change the new Point.
	 */
	public void setPosition(Point position) {
		this.position = position;
	}
	public int getYPosition(){
		return position.y;
	}
	public int getXPosition(){
		return position.x;
	}
	public void setYPosition(int position){
		this.position.y = position;
	}
	public void setXPosition(int position){
		this.position.x = position;
	}
	public int getWidth(){
		return spriteWidth;
	}
	public int getHeight(){
		return spriteHeight;
	}
	public void setTempYDirection(int y_direction){
		this.yTempDirection = y_direction;
	}
	public int getYDirection(){
		return yDirection;
	}
	public void setYDirection(int y_direction){
		this.yDirection = y_direction;
	}
	public void setTempXDirection(int wind_direction){
		this.xTempDirection = wind_direction;
	}
	public void setTempCounter(int counter){
		this.tempCounter = counter;
	}
	public boolean isTrajectoryRandom() {
		return trajectoryRandom;
	}
	public int getXDirection(){
		return xDirection;
	}
	public void setXDirection(int direction){
		this.xDirection = direction;
	}
	public int getYDelta() {
		return yDelta;
	}
	public void setYDelta(int delta) {
		this.yDelta = delta;
	}
	public void setXDelta(int delta) {
		this.xDelta = delta;
	}
}
