/*
 * Unit tests check the scorers only through the Scorer interface, and each test builds its own
 * fresh scorers. They pin down how a brick clear is priced, how meeting the goal changes level,
 * goal and speed in each mode, and the order in which the marathon mode draws its target sums.
 */
package l.sumitblocksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.Scorer;
import l.sumitblocksfree.scorer.TimedScorer;

/** Scores, goal, level, speed and sums of the three scorers. */
public class ScorerTest {
	@Test
	public void scoreGrowsThreefoldAPastTwoBricksAndWithTheLevel() {
		Scorer s = new MarathonScorer();
		assertEquals(20, s.getScoreForRemovingBricks(2));
		assertEquals(60, s.getScoreForRemovingBricks(3));
		// Two bricks give 20 and each extra brick triples it, so 3 bricks give 60 and 4 give 180.
		assertEquals(180, s.getScoreForRemovingBricks(4));
		s.removeBricks(10);
		assertEquals(2, s.getLevel());
		// Clearing 10 bricks at once is priced at level 1, which is 20 times 3 to the 8th
		// (131220). The level only rises to 2 after the clear is scored.
		assertEquals(20 * 3 * 3 * 3 * 3 * 3 * 3 * 3 * 3, s.getScore());
		// At level 2 every price doubles, so 2 bricks give 40.
		assertEquals(40, s.getScoreForRemovingBricks(2));
		assertEquals(360, s.getScoreForRemovingBricks(4));
	}

	@Test
	public void goalRaisesTheLevelAndTheSpeedByMode() {
		Scorer marathon = new MarathonScorer();
		assertEquals(10, marathon.getGoal());
		assertEquals(1200, marathon.getSpeed());
		assertFalse(marathon.removeBricks(9));
		assertEquals(1, marathon.getGoal());
		// The goal was down to 1, so removing 3 bricks overshoots it, and the call returns true
		// for the level-up.
		assertTrue(marathon.removeBricks(3));
		assertEquals(2, marathon.getLevel());
		assertEquals(14, marathon.getGoal());
		assertEquals(1150, marathon.getSpeed());
		for (int i = 0; i < 30; i++) marathon.removeBricks(marathon.getGoal());
		// Speed falls 50 per level, but it stops at 100.
		assertEquals(100, marathon.getSpeed());

		Scorer timed = new TimedScorer();
		timed.removeBricks(10);
		assertEquals(1150, timed.getSpeed());
		Scorer ten = new ForeverTenScorer();
		ten.removeBricks(10);
		assertEquals(2, ten.getLevel());
		// Forever-ten still raises the level but keeps the speed at 1200 and the sum at 10.
		assertEquals(1200, ten.getSpeed());
		assertEquals(10, ten.getSum());
	}

	@Test
	public void marathonPicksEachSumOnceBeforeAnyAgain() {
		Scorer s = new MarathonScorer();
		assertEquals(10, s.getSum());
		Set<Integer> sums = new HashSet<Integer>();
		for (int i = 0; i < 9; i++) {
			s.removeBricks(s.getGoal());
			sums.add(s.getSum());
		}
		// The first sum is 10, and nine level-ups draw each of 11 to 19 exactly once.
		for (int sum = 11; sum <= 19; sum++) assertTrue(sums.contains(sum));
		s.removeBricks(s.getGoal());
		assertTrue(s.getSum() >= 10 && s.getSum() <= 19);
	}
}
