/*
 * Deals numbered bricks from shuffled rounds. initPool fills brickPool with every number from 1 to
 * GameImgs.NUM_NUMBERS three times in random order. getRandomInt hands them out in sequence and
 * reshuffles once all are used, so each round gives every number equally often. Bricks are cached
 * per number and built from the activity's images on first use.
 */
package l.sumitblocksfree;

import java.util.ArrayList;
import java.util.Random;

public class BrickFactory {
    private final int POOL_SIZE = GameImgs.NUM_NUMBERS * 3;

    private int[] brickPool = new int[POOL_SIZE];
    private int currentPoolIndex = 0;
    private Brick[] bricks = new Brick[GameImgs.NUM_NUMBERS];
    private Random random;
    private final TetrisActivity activity;

    private int count;

    public BrickFactory(TetrisActivity activity) {
        this.activity = activity;
        this.random = new Random();

        initPool();
    }

    private Brick getBrick(int number) {
        if (bricks[number - 1] == null) {
            bricks[number - 1] = new Brick(number, activity.getImages().getNumberImg(number));
        }
        // Tallies every brick handed out, whether cached or new.
        count++;
        return bricks[number - 1];
    }

    public Brick generateNextBrick() {
        return getBrick(getRandomInt());
    }

    private int getRandomInt() {
        if (currentPoolIndex >= brickPool.length) {
            initPool();
            currentPoolIndex = 0;
        }
        return brickPool[currentPoolIndex++];
    }

    /**
     * Shuffles by drawing without replacement from a list built as (i % NUM_NUMBERS) + 1, which
     * repeats 1..NUM_NUMBERS three times.
     */
    private void initPool() {
        ArrayList<Integer> available = new ArrayList<Integer>();
        for (int i = 0; i < POOL_SIZE; i++) available.add((i % GameImgs.NUM_NUMBERS) + 1);

        int index;
        for (int i = 0; i < POOL_SIZE; i++) {
            index = random.nextInt(available.size());
            brickPool[i] = available.get(index);
            available.remove(index);
        }
    }

}
