/*
 * Loads the wallpaper's sounds and bitmaps, scales them to the screen, and keeps them in one
 * shared holder. getAnInstance creates that holder on first use. loadResources clears both bitmap
 * lists and rebuilds the sound pool from the fields of R.raw. It then walks the root asset listing
 * twice: names containing "sprite" become scaled frame strips, and names containing "background"
 * become screen-sized grounds. A counter j pairs each matching asset, in listing order, with the
 * next entry of the per-sprite or per-background string arrays. getBackground decodes a single
 * ground on demand.
 */
package com.zalvovio.japansakuralivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Resources {
	public ArrayList<Bitmap> sprites = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> grounds = new ArrayList<Bitmap>();
	public int[] soundsIDs;
	private InputStream is;
	/**
	 * options is used for full pixel decodes; bitmapOptions gets inJustDecodeBounds, so decodes
	 * with it only fill outWidth and outHeight.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	public SoundPool soundPool = null;
	private static Resources resources = null;
	
	private Resources(){
		
    }
    /**
     * Later calls get the same instance and whatever it last loaded.
     */
    public static Resources getAnInstance(){
    	if(resources == null) { resources = new Resources(); }
    	return resources;
    }
	/**
	 * Always returns true; IO and reflection failures are printed, and loading goes on with
	 * whatever was already added.
	 */
	@SuppressWarnings("deprecation")
	public boolean loadResources(Context context, int width, int height){
		System.gc();
		options.inPurgeable = true;
		System.gc();
		bitmapOptions.inJustDecodeBounds = true;
		System.gc();
		sprites.clear();
		System.gc();
		grounds.clear();
		System.gc();
		// The pool of the previous load is released before it is replaced.
		if(soundPool != null) soundPool.release();
		// The pool plays at most one stream at a time on the system stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		// Each public field of R.raw is read as a resource id. soundsIDs[i] is the pool id for the
		// i-th field in getFields order, and an entry stays 0 if its read fails.
		Field[] fields = R.raw.class.getFields();
		soundsIDs = new int[fields.length];
        for(int i = 0; i < fields.length; i++){
            try {
            	soundsIDs[i] = soundPool.load(context, fields[i].getInt(fields[i]), 1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
        
		try{
			String[] assets = context.getAssets().list("");
			for(int i = 0, j = 0; i < assets.length; i++){
				System.gc();
				if(assets[i].contains("sprite")){
					is = context.getAssets().open(assets[i]);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					// The bounds decode consumed the stream; the pixel decode reads it again.
					is.reset();
					// size is the sprite height as a percent of screen height, and frames is the
					// number of frames laid side by side.
					int size = Integer.parseInt(context.getResources().getStringArray(R.array.spriteSize)[j]);
					int frames = Integer.parseInt(context.getResources().getStringArray(R.array.spriteFrames)[j]);
					// Shrink the scaled width until it splits evenly into the frame count
					for(int t = 0; t < 101; t++){
						// Integer math runs left to right: with height 1000, size 10 and a 350x100
						// image, the width is 350. With 4 frames, 350 and 349 fail and 348 gives
						// 87 per frame. If no width within 100 pixels divides evenly, nothing is
						// added and j does not advance.
						if(isInt((double) (height * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - t) / frames)){
							sprites.add(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), height * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - t, height * size / 100, true));
							j++;
							break;
						}
					}
					is.close();
				}				
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			System.gc();
			String[] assets = context.getAssets().list("");
			float bitmap_ratio = 1;
			float screen_ratio = (float)width / height;
			for(int i = 0, j = 0; i < assets.length; i++){
				System.gc();
				if(assets[i].contains("background")){
					is = context.getAssets().open(assets[i]);
					// Stubs are decoded unscaled but still use up one array index.
					if(assets[i].contains("blank_stub")){
						j++;
						grounds.add(BitmapFactory.decodeStream(is, null, null));
						is.close();
					}else{
						BitmapFactory.decodeStream(is, null, bitmapOptions);
						is.reset();
						bitmap_ratio = (float)bitmapOptions.outWidth / bitmapOptions.outHeight;
						// Only backgrounds marked static, and neither tailing nor pendulum, are
						// always cropped to exactly width by height.
						if(context.getResources().getStringArray(R.array.backgroundStatic)[j].equals("true") && context.getResources().getStringArray(R.array.backgroundTailing)[j].equals("false") && context.getResources().getStringArray(R.array.backgroundPendulum)[j].equals("false")){
							// For a 1080x1920 screen (ratio 0.5625) and a square image, the else
							// branch scales to 1920x1920 and keeps the middle, starting at x =
							// 420.
							if(screen_ratio > bitmap_ratio)
								grounds.add(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), width, (int)(width/bitmap_ratio), true), 0, (int)(width/bitmap_ratio - height) / 2, width, height));
							else
								grounds.add(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), (int)(height*bitmap_ratio), height, true), (int)(height*bitmap_ratio - width) / 2, 0, width, height));
							System.gc();
							j++;
						}else{
							// Here the taller-screen case keeps the full scaled width, so the
							// bitmap can be wider than the screen.
							if(screen_ratio > bitmap_ratio)
								grounds.add(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), width, (int)(width/bitmap_ratio), true), 0, (int)(width/bitmap_ratio - height) / 2, width, height));
							else
								grounds.add(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), (int)(height*bitmap_ratio), height, true));
							System.gc();
							j++;
						}
						is.close();
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		System.gc();
		return true;
	}
	/**
	 * True when f has no fractional part, e.g. 87.0 but not 87.5.
	 */
	private static boolean isInt(double f){
        int i = (int) f;
        return (f-i == 0);
    }
	/**
	 * position is matched against the index in the whole asset listing, and that asset's name must
	 * contain "ground". Returns null if nothing matches or the read fails.
	 */
	public Bitmap getBackground(Integer position, Context context, int width, int height){
		Bitmap ground = null;
		try{
			String[] assets = context.getAssets().list("");
			float bitmap_ratio = 1;
			float screen_ratio = (float)width / height;
			for(int i = 0; i < assets.length; i++){
				if(assets[i].contains("ground") && i == position){
					is = context.getAssets().open(assets[i]);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					is.reset();
					bitmap_ratio = (float)bitmapOptions.outWidth / bitmapOptions.outHeight;
					if(screen_ratio > bitmap_ratio)
						ground = Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), width, (int)(width/bitmap_ratio), true), 0, (int)(width/bitmap_ratio - height) / 2, width, height);
					else
						ground = Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is, null, options), (int)(height*bitmap_ratio), height, true), (int)(height*bitmap_ratio - width) / 2, 0, width, height);
					is.close();
					return ground;
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return ground;
	}
}
