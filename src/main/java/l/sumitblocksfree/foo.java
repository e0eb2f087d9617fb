/*
 * addScores builds twenty names, each "user" followed by a random number from 0 to 99999.
 */
package l.sumitblocksfree;

import java.util.Random;

public class foo {
  public static void addScores(TetrisActivity activity) {
    Random rand = new Random();
    for (int i = 0;i < 20;++i) {
      String name = "user".concat(Integer.toString(rand.nextInt(100000)));
    }
  }
}
