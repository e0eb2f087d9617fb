/*
 * Reuses BrokenPiece animation objects per number: getBrokenPiece returns the first piece in that
 * number's list that is not active, and otherwise creates and keeps a new one, so each list only
 * grows. Every piece of a number shares one lazily filled array of rotation frames.
 */
package l.sumitblocksfree;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l.sumitblocksfree.animation.BrokenPiece;

public class BrokenPiecesPool {

    /**
     * Five frames 72 degrees apart cover a full turn.
     */
    private static final int NUM_IMGS_FOR_A_PIECE = 5; // 360 / 5 = 72
    private List<List<BrokenPiece>> pieces = new ArrayList<List<BrokenPiece>>();
    private List<Bitmap[]> rotatingimgs = new ArrayList<Bitmap[]>();
    private GameImgs imgs;

    public BrokenPiecesPool(GameImgs imgs) {
        this.imgs = imgs;

        for (int i = 0; i < GameImgs.NUM_NUMBERS; i++) {
            pieces.add(new ArrayList<BrokenPiece>());
            rotatingimgs.add(new Bitmap[NUM_IMGS_FOR_A_PIECE]);
        }
    }

    public BrokenPiece getBrokenPiece(int number) {
        List<BrokenPiece> ps = pieces.get(number - 1); // NOTE: number starts at 1
        Iterator<BrokenPiece> iterator = ps.iterator();
        while (iterator.hasNext()) {
            BrokenPiece p = iterator.next();
            if (!p.isActive()) {
                return p;
            }
        }
        // Kept in the list so it can be handed out again once it is inactive.
        BrokenPiece newP = new BrokenPiece(getPieceImgs(number));
        ps.add(newP);
        return newP;
    }

    private Bitmap[] getPieceImgs(int number) {
        Bitmap[] pImgs = rotatingimgs.get(number - 1);
        if (pImgs[0] == null) pImgs[0] = imgs.getNumberImg(number);
        for (int i = 1; i < pImgs.length; i++) {
            // Each frame rotates the previous one, so frame i is turned 72*i degrees; rotateImg's
            // enlarged bounds grow with each step.
            if (pImgs[i] == null) pImgs[i] = Common.rotateImg(pImgs[i - 1], 72);
        }
        return pImgs;
    }
}
