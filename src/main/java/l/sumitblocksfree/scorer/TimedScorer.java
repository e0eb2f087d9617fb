/*
 * Scores like the random-sum mode, but keeps the board on level-up and stores stats under its own
 * identifier.
 */
package l.sumitblocksfree.scorer;

public class TimedScorer extends MarathonScorer {
	public TimedScorer() { 
		super();
	}
	
	public String getClassIdentifier() {
		return ID_TIME;
	}
	
	public boolean clearGameBoardAfterLevelUp() {
		return false;
	}

	public String[] getStringsForLevelUp() {
		return new String[] {"New Sum:", Integer.toString(getSum())};
	}
}
