/*
 * Decodes and scales the game's bitmaps to the sizes computed by `cal`, all during construction,
 * so `cal`'s layout must already be filled in. Digit tiles 1–9 are cached in `numberImgs`, filled
 * lazily by `getNumberImg`, which `init` calls up front for every digit. The three arrow bitmaps
 * are wrapped in `ShapeChangeButton`s whose second rectangle is enlarged. `release` recycles the
 * bitmaps and nulls the fields, and the object must not be used afterwards.
 */
package l.sumitblocksfree;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import l.sumitblocksfree.button.ShapeChangeButton;
import l.sumitblocksfree.calculatecanvas.BaseCalculateCanvas;

public class GameImgs
{
	
	public static int NUM_NUMBERS = 9;
	
	private Bitmap[] numberImgs = new Bitmap[NUM_NUMBERS];
	Bitmap imgGoal, imgNext, imgSum;
	Bitmap imgGrids;
	Bitmap imgScore, imgLevel;
	Bitmap imgLArrow, imgDArrow, imgRArrow;
	public Bitmap imgBG;
	ShapeChangeButton lArrow, dArrow, rArrow;
	BaseCalculateCanvas cal;
	Context context;
	
	public GameImgs(Context context, BaseCalculateCanvas cal){
		this.cal=cal;
		this.context = context;
		init();
	}
	
	/**
	 * `number` must be 1..9, because it is stored at index number-1. Each tile is decoded to a
	 * cellSize × cellSize square the first time it is asked for, and the cached bitmap is returned
	 * after that.
	 */
	public Bitmap getNumberImg(int number) {
		if (numberImgs[number-1] == null)
		{
			int cellSize = cal.cellSize;
			Rect temp = new Rect(0,0,cellSize,cellSize);
			numberImgs[number-1] = Common.downSample(context.getResources(),getNumberImgRID(number), temp);
		}
		return numberImgs[number-1];
	}
		
	public void release() {
		imgGrids.recycle();
		imgScore.recycle();
		imgLevel.recycle();
		imgGoal.recycle();
		imgNext.recycle();
		imgSum.recycle();
		
		// Each digit is recycled separately and failures are ignored, so the later digits and
		// remaining bitmaps are still released.
		for (int i = 1; i <= GameImgs.NUM_NUMBERS; ++i)
		{
			try{getNumberImg(i).recycle();}catch(Exception e){}
			numberImgs[i-1]=null;
		}
		// With the array gone, any later `getNumberImg` call throws.
		numberImgs=null;
		
		imgLArrow.recycle();
		imgDArrow.recycle();
		imgRArrow.recycle();
		imgBG.recycle();
		
		imgGrids = null;
		imgScore = null;
		imgLevel = null;
		imgGoal = null;
		imgNext = null;
		imgSum = null;
		imgLArrow = null;
		imgDArrow = null;
		imgRArrow = null;
		lArrow = null;
	   	dArrow = null;
		rArrow = null;
		imgBG = null;
	}

	/**
	 * Only 1..9 map to drawables; any other number yields -1.
	 */
	public static int getNumberImgRID(int number)
	{
		switch (number)
		{
		case 1: return R.drawable.oneb;
		case 2: return R.drawable.twob;
		case 3: return R.drawable.threeb;
		case 4: return R.drawable.fourb;
		case 5: return R.drawable.fiveb;
		case 6: return R.drawable.sixb;
		case 7: return R.drawable.sevenb;
		case 8: return R.drawable.eightb;
		case 9: return R.drawable.nineb;
		
		}
		return -1;
	}
	
	private void init()
	{
        Resources res = context.getResources();
        
        // The background is scaled to the full screen size, and the grid image to the grid's width
        // and height in `cal`.
        imgBG = Common.downSampleWithRetry(res, R.drawable.bg, cal.width, cal.height);
        imgGrids = Common.downSampleWithRetry(res, R.drawable.grids, cal.gridsR - cal.gridsL, cal.gridsB - cal.gridsT);
        // Preloading every digit here means later lookups normally hit the cache.
        for (int i = 1; i <= NUM_NUMBERS; ++i )
        {
        	getNumberImg(i);
        }
        
        imgLArrow = Common.downSample(res, R.drawable.leftarrow, cal.rectLArrow);
        imgDArrow = Common.downSample(res, R.drawable.downarrow, cal.rectDArrow);
        imgRArrow = Common.downSample(res, R.drawable.rightarrow, cal.rectRArrow);
        imgScore = Common.downSample(res, R.drawable.score, cal.rectScore);
        imgLevel = Common.downSample(res, R.drawable.level, cal.rectLevel);
        imgGoal = Common.downSample(res, R.drawable.goal, cal.rectGoal);
        imgSum = Common.downSample(res, R.drawable.sum, cal.rectSum);
        imgNext = Common.downSample(res, R.drawable.next, cal.rectNext);

    	// arrow buttons widen their touch area outward by a quarter cell
    	Rect ori = cal.rectLArrow;
    	int arrowLenChange = cal.cellSize / 4;
        // The arrow's original rectangle and an enlarged copy are passed together with its bitmap.
        // Example: cellSize 50 gives arrowLenChange 12 (integer division). The left arrow's left
        // edge moves 12 px left, the down arrow's bottom edge 12 px down, and the right arrow's
        // right edge 12 px right.
        lArrow = new ShapeChangeButton(ori,new Rect(ori.left-arrowLenChange,ori.top,ori.right,ori.bottom),
	    		imgLArrow);
    	ori = cal.rectDArrow;
    	dArrow = new ShapeChangeButton(ori,new Rect(ori.left,ori.top,ori.right,ori.bottom+arrowLenChange),
	    		imgDArrow);
    	ori = cal.rectRArrow;
	    rArrow = new ShapeChangeButton(ori,new Rect(ori.left,ori.top,ori.right+arrowLenChange,ori.bottom),
	    		imgRArrow);
	}
}
