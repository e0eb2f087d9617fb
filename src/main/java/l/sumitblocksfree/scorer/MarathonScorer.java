/*
 * Scores a mode that clears the board on each level-up and then draws a new target sum between 10
 * and 19, taking each of the ten once before any repeats.
 */
package l.sumitblocksfree.scorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MarathonScorer extends Scorer {
	private Random random = new Random();
	
	private List<Integer> sumList = new ArrayList<Integer>();
	
	private List<Integer> usedSum = new ArrayList<Integer>();
	
	public MarathonScorer() {
		random = new Random();
		// The starting sum is 10, so it counts as used and the first draw skips it.
		usedSum.add(10);
		initSumList();
	}
	
	public boolean clearGameBoardAfterLevelUp() {
		return true;
	}

	public String getClassIdentifier() {
		return ID_MARATHON;
	}

	public String[] getStringsForLevelUp() {
		return new String[] {"New Level: ".concat(Integer.toString(getLevel())), 
				             "New Sum: ".concat(Integer.toString(getSum()))};
	}
	
	protected void setNewSum() {
		if (usedSum.size() == sumList.size()) {
			usedSum.clear();
		}
		// Picks the n-th unused sum: with 10 and 13 used, 8 remain, so index is 0–7 and the loop
		// counts down only on unused entries.
		int index = random.nextInt(sumList.size() - usedSum.size());
		for (int sum : sumList) {
			// Skip sums already used
			if (usedSum.contains(sum)) continue;
			if (index == 0) {
				setSum(sum);
				usedSum.add(sum);
				break;
			}
			index--;
		}
	}
	
	private void initSumList() {
		sumList.add(10);
		sumList.add(11);
		sumList.add(12);
		sumList.add(13);
		sumList.add(14);
		sumList.add(15);
		sumList.add(16);
		sumList.add(17);
		sumList.add(18);
		sumList.add(19);
	}
}
