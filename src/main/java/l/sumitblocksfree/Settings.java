/*
 * Keeps music volume, sound-effect volume and touch sensitivity in private SharedPreferences,
 * loaded once in the constructor with defaults 3, 3 and 4. Each setter acts only on a changed
 * value: it updates the field and writes it with a synchronous commit. It then passes the new
 * value with its maximum to the audio manager or, if a game exists, to the game.
 */
package l.sumitblocksfree;

import android.app.Activity;
import android.content.SharedPreferences;

public class Settings {
	private TetrisActivity activity;
	/**
	 * Upper bounds handed to the listeners along with each value; the setters do not clamp to
	 * them.
	 */
	public static final int MAX_SOUND_NUM = 5;
	public static final int MAX_SENSITIVITY_NUM = 10;
	private static final String PREF_NAME = "zt_se@#ttings";
	private static final String MUSIC_VOLUMN_KEY = "musicvolumn";
	private static final String SOUND_VOLUMN_KEY = "soundvolumn";
	private static final String SENSITIVITY_KEY = "sensitivity";
	
	private int musicVolumn;
	private int soundEffectVolumn;
	private int touchSensitivity;
	
	public Settings(TetrisActivity activity){
		this.activity = activity;
		musicVolumn = load(MUSIC_VOLUMN_KEY, 3);
		soundEffectVolumn = load(SOUND_VOLUMN_KEY, 3);
		touchSensitivity = load(SENSITIVITY_KEY, 4);
	}
	
	public int getMusicVolumn() {
		return musicVolumn;
	}

	public int getSoundEffectVolumn() {
		return soundEffectVolumn;
	}

	public int getTouchSensitivity() {
		return touchSensitivity;
	}

	public void setMusicVolumn(int newMusicVolumn) {
		// An equal value returns early, so nothing is written or reapplied.
		if (newMusicVolumn != musicVolumn){
			musicVolumn = newMusicVolumn;
			save(MUSIC_VOLUMN_KEY, newMusicVolumn);
			activity.getManageAudios().resetMusicVolumn(newMusicVolumn, MAX_SOUND_NUM);
		}
	}

	public void setSoundEffectVolumn(int newVolumn) {
		if (newVolumn != soundEffectVolumn){
			soundEffectVolumn = newVolumn;
			save(SOUND_VOLUMN_KEY, newVolumn);
			activity.getManageAudios().resetSoundEffectVolumn(newVolumn, MAX_SOUND_NUM);;
		}
	}

	public void setTouchSensitivity(int newSensitivity) {
		if (newSensitivity != touchSensitivity){
			touchSensitivity = newSensitivity;
			save(SENSITIVITY_KEY, newSensitivity);
			TetrisGame game = activity.getGame();
			// Without a game the new sensitivity is only stored.
			if (game != null){
				game.resetSensitivity(newSensitivity, MAX_SENSITIVITY_NUM);
			}
		}
	}
	
	/**
	 * Each call opens the same preferences file by name; a missing key yields defaultValue.
	 */
	private int load(String name, int defaultValue){
		SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getInt(name, defaultValue);
	}
	
	private void save(String name, int value){
		SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(name, value);
		ed.commit();
	}
	
}
