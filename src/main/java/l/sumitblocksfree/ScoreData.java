package l.sumitblocksfree;

/**
 * One scoreboard row: Scores creates it, ScoreBoard reads it.
 */
public class ScoreData {
	public final int rank;
	public final String name;
	public final int score;

	public ScoreData(int rank, String name, int score) {
		this.rank = rank;
		this.name = name;
		this.score = score;
	}
}
