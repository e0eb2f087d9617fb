package l.sumitblocksfree.scorer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * <b>Super Class</b>
 * <p> The high level two scoring functions, updateStats and removeBricks
 *
 */
public abstract class Scorer {
	
	protected int score ;
	
	protected int level = 1;
	
	protected int removed ;
	
	private int sum = 10;
	
	public static final String ID_MARATHON = "idm";
	
	public static final String ID_TEN = "idc";
	
	public static final String ID_TIME = "idt";
	
	public int getScore() {
		return score;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getRemoved() {
		return removed;
	}
	
	/**
	 * Let the subclass to decide how to handle blocks after level up
	 */
	public boolean clearGameBoardAfterLevelUp() { return true; }
	
	/**
	 * Get one method which every subClass must implements
	 * Always return three chars
	 */
	public abstract String getClassIdentifier();
	
	public abstract String[] getStringsForLevelUp();
	
	public int getSum() {
		return sum;
	}
	
	protected void setSum(int s) {
		sum = s;
	}
	
	protected void setNewSum() { }
	
	private static final int goalBase = 10;
	
	private static final int goalStep = 4;
	
	/**
	 * Base speed is the speed of the block in level one of each gaming mode
	 * The speed of the block number changes as the level increases
	 */
	protected static final int baseSpeed = 1200;
	// speed reduction for each level gained
	private static final int speedStep = 50;
	private static final int maxSpeed = 100;
	
	public int getGoal() {
		// Goal grows by 4 per level and shows what is still missing. Level 1 needs 10 removed and
		// level 3 needs 10 + 2*4 = 18.
		return goalBase + (getLevel()-1) * goalStep - getRemoved();
	}
	/**
	 * This method return true if the number of removed blocks is over goal and level goes up
	 * @param score is the total removed blocks for one tetris
	 */
	public boolean removeBricks(int score) {
		boolean result = false;
		removed += score;
		this.score += getScoreForRemovingBricks(score);	
		// Bricks removed past the goal do not carry over, since removed resets to zero.
		if (getGoal() <= 0) {
			removed = 0;
			level++;
			// Runs after level++, so a subclass picks its sum for the new level.
			setNewSum();
			result = true;
		}
		return result;
	}
	
	private static String totalScore = "aa";
	private static String numGamePlayed = "ab";
	private static String high = "ac";
	
	/**
	 * stats holds total score, games played and high score, in the order getStats reads them.
	 */
	private void saveStats(int[] stats, SharedPreferences pref) {
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(totalScore, stats[0]);
		ed.putInt(numGamePlayed, stats[1]);
		ed.putInt(high, stats[2]);
		ed.commit();
	}
	
	public static String getPreferenceName(String classString, String name) {			
		// Each mode identifier and user name pair, such as "idm,<name>", gets its own preference
		// file.
		return classString + "," + name;
	}
	
	public int[] getStats(Activity a, String name) {
		SharedPreferences pref = a.getSharedPreferences(getPreferenceName(getClassIdentifier(), name), Context.MODE_PRIVATE);
		return new int[] { pref.getInt(totalScore, 0), 
				             pref.getInt(numGamePlayed, 0), 
				             pref.getInt(high, 0) };
	}
	
	public void updateStats(Activity a, String name) {
		int[] stats = getStats(a, name);
		// update data stats
		stats[0] += score;
		// One game is counted per call, so call this once per finished game.
		stats[1]++;
		if (score > stats[2]) {
			stats[2] = score;
		}
		// save to disk
		SharedPreferences pref = a.getSharedPreferences(getPreferenceName(getClassIdentifier(), name), Context.MODE_PRIVATE);
		saveStats(stats, pref);
	}
	
	public static void clearStats(Activity a, String name) {
		// Clears every mode's file for this user, so each identifier in use must be listed here.
		a.getSharedPreferences(getPreferenceName(ID_MARATHON, name), Context.MODE_PRIVATE).edit().clear().commit();
		a.getSharedPreferences(getPreferenceName(ID_TIME, name), Context.MODE_PRIVATE).edit().clear().commit();
		a.getSharedPreferences(getPreferenceName(ID_TEN, name), Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * This method set the total score
	 * Note: the subclasses may need to override and calculate with customized scoring function
	 * @param score
	 */
	protected void setScore(int score) {
		this.score = score;
	}
	
	/**
	 * This method get new block drop speed from new level
	 */
	public int getSpeed() {
		// Level 5 gives 1200 - 4*50 = 1000. From level 23 on, the speed stays at maxSpeed (100).
		int result = baseSpeed - (getLevel()-1) * speedStep;
		if (result <= maxSpeed) {
			result = maxSpeed;
		}
		return result;
	}
	
	/**
	 * Two or fewer bricks score 20, and each extra brick triples that before multiplying by level.
	 * 4 bricks at level 2 give 20*3*3*2 = 360.
	 */
	public int getScoreForRemovingBricks(int bricks) {
		int result = 20;
		int step = 3;
		while (bricks > 2) {
			result *= step;
			bricks--;
		}
		result *= getLevel();
		return result;
	}
}
