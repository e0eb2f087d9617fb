/*
 * Plays short sound effects through one SoundPool and longer tracks through MediaPlayers, one per
 * Music value, each created the first time it is needed. Volumes are kept as fractions of a
 * maximum, capped at 0.99. Music-volume changes are pushed to every existing player, while the
 * effect volume is only read when an effect plays. `startMP` pauses every player before starting
 * the requested one. `release` pauses, stops and frees all players and the pool.
 */
package l.sumitblocksfree;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ManageAudios
{
	
	/**
	 * Only MOVE, REMOVE and LEVELUP are loaded into the pool. For any other value `sounds.get`
	 * returns null, unboxing it throws inside `startSP`, and nothing plays.
	 */
	public enum Music {PLAY, MENU, DOWN, MOVE, REMOVE, LEVELUP, NONE};
	
	private SoundPool soundpool;

    private Map<Music, Integer> sounds = new HashMap<Music, Integer>();

    private Map<Music, MediaPlayer> players = new HashMap<Music, MediaPlayer>();

    /**
     * Fractions between 0 and 0.99, passed to both left and right channels.
     */
    private float mpVolumn, spVolumn;
    
    private TetrisActivity activity;
    
    public ManageAudios(TetrisActivity a)
    {
    	activity = a;
    	init();
    }
    
    public void resetVolumn()
    {
    	Settings settings = activity.getSettings();
    	// Setting values are divided by `Settings.MAX_SOUND_NUM`. A value equal to the maximum
    	// gives 1.0, which is capped at 0.99.
    	float spVolumnTemp = settings.getSoundEffectVolumn() / (float)Settings.MAX_SOUND_NUM;
    	float mpVolumnTemp = settings.getMusicVolumn() / (float)Settings.MAX_SOUND_NUM;
    	if (spVolumnTemp >= 1) spVolumnTemp = (float)0.99;
    	spVolumn = spVolumnTemp;
    	mpVolumn = mpVolumnTemp >= 1 ? (float)0.99 : mpVolumnTemp;
    	if (players != null)
    	for (MediaPlayer mp: players.values())
    		mp.setVolume(mpVolumn, mpVolumn);
    }
    
    public SoundPool getSoundPool()
    {
    	return soundpool;
    }
    
    public void startSP(Music m)
    {
    	try
    	{
	    	// `autoPause` pauses every active stream before the new one starts. The `play`
	    	// arguments are: same volume on both channels, priority 0, loop 0 (play once), rate 1.
	    	soundpool.autoPause();
	    	soundpool.play(sounds.get(m), spVolumn, spVolumn, 0, 0, 1);
    	}
    	catch (Throwable t)
		{
    		System.out.print(t.toString());
		}
    }
    
    public void startMP(TetrisActivity.Views view)
    {
    	// The GAME view plays the PLAY track; every other view plays MENU.
    	if (TetrisActivity.Views.GAME.equals(view))
    	{
    		startMP(Music.PLAY);
    	}
    	else
    		startMP(Music.MENU);
    }
    
    public void release()
    {
    	stopMP();
    	releaseMP();
    	releaseSP();
    }
    
    public void stop()
    {
    	stopMP();
    }
    
    public void resetSoundVolumn(int newVolumn, int max)
    {
    	
    }
    
    private void init()
    {
    	if (soundpool == null)
    	{
	    	// Up to 5 simultaneous streams on the music stream. `load` returns the sound IDs that
	    	// `startSP` later plays.
	    	soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	    	sounds.put(Music.MOVE, soundpool.load(activity, R.raw.move, 0));
	    	sounds.put(Music.REMOVE, soundpool.load(activity, R.raw.remove, 0));
	    	sounds.put(Music.LEVELUP, soundpool.load(activity, R.raw.levelup, 0));
    	
	    	// No players exist yet at this point, so this only sets the two volume fractions.
	    	resetVolumn();
    	}
    }
    
    private void releaseSP()
    {
    	try
    	{
    		// The field is nulled after release, so a second `release` fails inside this try and
    		// is ignored.
    		soundpool.release();
    		soundpool=null;
    	}
    	catch(Exception e)
    	{
    	}
    }
    
    private void stopMP()
    {
    	// Pause errors are swallowed so one bad player does not keep the others playing.
    	for(MediaPlayer mp: players.values())
    	{
    		if (mp != null)
    		{
    			try
    			{
	    			mp.pause(); 
    			}
    			catch (Exception e){
    				}
    		}
    	}
    }
    
    private void releaseMP()
    {
		
    	// Clearing the map makes the next `startMP` create fresh players.
    	for(MediaPlayer mp: players.values())
    	{
    		mp.stop();
    		mp.release();
    	}
    	players.clear();
	}
    
    private void startMP(Music m)
    {
    	try 	
    	{
    		// The requested player is paused too, so `start` resumes it from where it stopped.
    		for(MediaPlayer player: players.values())
    			player.pause();
    			
    		MediaPlayer player = players.get(m);

    		// One player is created per Music and then reused. A failure to create it ends in the
    		// outer catch, nothing plays, and the next start tries again.
    		if (player == null)
    		{
    			try
    			{
    				player = createPlayer(m);
    			}
    			catch(IOException ne){}
    			if (player != null)
				players.put(m, player);
    		}
    		
    		player.setVolume(mpVolumn, mpVolumn);
    		player.start();
    	} 
    	catch (Exception e)
    	{}
    }
    
    /**
     * MENU and PLAY loop; REMOVE and MOVE play once. Every other value (DOWN, LEVELUP, NONE) falls
     * back to the `down` resource without looping. If creation fails, `MediaPlayer.create` returns
     * null, `setLooping` then throws, and null is returned.
     */
    private MediaPlayer createPlayer(Music m) throws IOException {
    	int resid = R.raw.down;
    	boolean isLoop = false;
    	if (m == Music.MENU){
    		resid = R.raw.menu;
    		isLoop = true;
    	}
    	else if (m == Music.PLAY){
    		resid = R.raw.bggame;
    		isLoop = true;
    	}
    	else if (m == Music.REMOVE) {
    		resid = R.raw.remove;
    	}
    	else if (m == Music.MOVE){
    		resid = R.raw.move;
    	}
    	
    	MediaPlayer player;
    	try
    	{
    		player = MediaPlayer.create(activity, resid);
	        player.setLooping(isLoop);
    	}
    	catch (Exception e){
    		player = null;
    	}
        return player;
    }

	public void resetMusicVolumn(int newVolumn, int max) 
	{
		// Example: 3 of 10 gives 0.3. When the new fraction equals the current one, the players
		// are left untouched.
		float mpVolumnTemp = newVolumn / (float)max;
    	if (mpVolumnTemp >= 1) mpVolumnTemp = (float)0.99;
    	if (mpVolumnTemp == mpVolumn) return;
		mpVolumn = mpVolumnTemp;
    	if (players != null)
    	for (MediaPlayer mp: players.values())
    		try {
    			mp.setVolume(mpVolumn, mpVolumn);
    		}
    		catch(Exception e){}
	}
	
	public void resetSoundEffectVolumn(int newVolumn, int max)
	{
    	// Only the stored fraction changes. Because SoundPool takes its volume per `play` call,
    	// the new level applies from the next effect onward.
    	float spVolumnTemp = newVolumn / (float)max;
    	if (spVolumnTemp >= 1) spVolumnTemp = (float)0.99;
    	spVolumn = spVolumnTemp;
	}
    
}
