package com.zalvovio.japansakuralivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One background layer. A tailing layer drifts by direction times power on each render and
 * repeats beside itself; a pendulum layer drifts the same way and turns back at half of the
 * part that is wider (higher) than the display. Any other layer moves with the page offset only.
 */
public class Background{
	private Bitmap bitmapBackground;
	private boolean tailing, pendulum;
	private int xDirection, xPower, yDirection, yPower;
	private int xShift, yShift;

	public Background(Context context, int layerID, Bitmap bitmap, int displayWidth, int displayHeight){
		bitmapBackground = bitmap;
		tailing = Boolean.valueOf(context.getResources().getStringArray(R.array.backgroundTailing)[layerID]);
		pendulum = Boolean.valueOf(context.getResources().getStringArray(R.array.backgroundPendulum)[layerID]);
		xDirection = readInt(context, R.array.backXDirection, layerID);
		xPower = readInt(context, R.array.backXPower, layerID);
		yDirection = readInt(context, R.array.backYDirection, layerID);
		yPower = readInt(context, R.array.backYPower, layerID);
	}
	/**
	 * A missing or unparsable entry gives 0.
	 */
	private static int readInt(Context context, int arrayID, int layerID){
		try{
			return Integer.valueOf(context.getResources().getStringArray(arrayID)[layerID]);
		}catch(Exception e){
			return 0;
		}
	}
	public void render(Canvas canvas, int x, int y, int displayWidth, int displayHeight){
		if(tailing || pendulum){
			xShift += xDirection * xPower;
			yShift += yDirection * yPower;
		}
		if(tailing){
			// Example: width 1280 and shift 1290 give 10, and the copy drawn at 10 - 1280 fills
			// the gap on the left.
			xShift = Math.floorMod(xShift, getWidth());
			yShift = Math.floorMod(yShift, getHeight());
			for(int i = xShift > 0 ? -1 : 0; i <= 0; i++)
				for(int j = yShift > 0 ? -1 : 0; j <= 0; j++)
					canvas.drawBitmap(bitmapBackground, x + xShift + i * getWidth(), y + yShift + j * getHeight(), null);
			return;
		}
		if(pendulum){
			xDirection = turn(xShift, xDirection, (getWidth() - displayWidth) / 2);
			yDirection = turn(yShift, yDirection, (getHeight() - displayHeight) / 2);
		}
		canvas.drawBitmap(bitmapBackground, x + xShift, y + yShift, null);
	}
	/**
	 * The direction that a pendulum shift takes next: back towards 0 once it reaches ±bound.
	 */
	private static int turn(int shift, int direction, int bound){
		if(shift >= bound)
			return -Math.abs(direction);
		if(shift <= -bound)
			return Math.abs(direction);
		return direction;
	}
	public int getWidth(){
		return bitmapBackground.getWidth();
	}
	public int getHeight(){
		return bitmapBackground.getHeight();
	}
}
