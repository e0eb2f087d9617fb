/*
 * Scores a mode with the base drop speed at every level, no board clearing on level-up and a sum
 * that never changes.
 */
package l.sumitblocksfree.scorer;

public class ForeverTenScorer extends Scorer {
	
	public String getClassIdentifier() {
		return ID_TEN;
	}
	
	public int getSpeed() {
		return baseSpeed;
	}

	public boolean clearGameBoardAfterLevelUp() {
		return false;
	}

	public String[] getStringsForLevelUp() {
		return new String[] { "Level UP!!!", "New Level: ".concat(Integer.toString(getLevel()))};
	}
}
