/*
 * Wraps the pause panel with resume and exit buttons and three spinners for music volume,
 * sound-effect volume and touch sensitivity. Each spinner lists levels from 1 up and writes its
 * chosen level straight into the activity's settings on selection; after setup the spinners are
 * positioned from those settings. Button clicks hand control back to the activity to resume play
 * or return to the main menu.
 */
package l.sumitblocksfree.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import l.sumitblocksfree.Ads;
import l.sumitblocksfree.Common;
import l.sumitblocksfree.R;
import l.sumitblocksfree.Settings;
import l.sumitblocksfree.TetrisActivity;

public class PauseMenu {
	/**
	 * Labels for levels 1 to 10; a spinner position p stands for level p+1.
	 */
	private static final String[] SENSITIVITY_ARRAY = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Shared by the music and sound-effect spinners, so both offer levels 1 to 5.
     */
    private static final String[] MUSIC_ARRAY = new String[] {"1", "2", "3", "4", "5"};
    
    private LinearLayout pauseMenu;
    
    private LinearLayout adLayout;
    
	private TetrisActivity activity = null;
	
	private ImageButton back;
	
	private ImageButton exit;
	
	private Spinner musicList;
	
	private Spinner soundList;
	
	private Spinner sensitivityList;
	
	public PauseMenu(TetrisActivity activity) {
		this.activity = activity;
		initComponents();
	}
	
	/**
	 * invalidate asks for a redraw of the now visible panel.
	 */
	public void show() { 
		Ads.showAd(activity, adLayout, true);
		pauseMenu.setVisibility(View.VISIBLE);
		pauseMenu.invalidate();
	}
	
	public void hide() { 
		pauseMenu.setVisibility(View.GONE); 
	}
	
	/**
	 * Views other than the two buttons are ignored.
	 */
	public void onClick(View view) {
		if (exit.equals(view)) {
			activity.pauseToMainMenu();
		}
		else if (back.equals(view)) {
			activity.pauseToPlay();
		}
	}
	
	private void initComponents() {
		pauseMenu = (LinearLayout)activity.findViewById(R.id.pausemenu);
		
		back = (ImageButton)activity.findViewById(R.id.pauseback);
		exit = (ImageButton)activity.findViewById(R.id.pauseexit);
		adLayout = (LinearLayout)activity.findViewById(R.id.pauseadlayout);
		
		Common.setImageButton(activity, activity, R.drawable.refreshicon, R.drawable.refreshicond, back);
		Common.setImageButton(activity, activity, R.drawable.exiticon, R.drawable.exiticond, exit);
		
		musicList = (Spinner)activity.findViewById(R.id.pausespinnermusicvolumn);
		fillSpinner(musicList, MUSIC_ARRAY, activity);
		musicList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is the first label, level 1; picking "3" stores 3.
				activity.getSettings().setMusicVolumn(pos + 1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		soundList = (Spinner)activity.findViewById(R.id.pausespinnersoundsvolumn);
		fillSpinner(soundList, MUSIC_ARRAY, activity);
		soundList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				activity.getSettings().setSoundEffectVolumn(pos + 1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		sensitivityList = (Spinner)activity.findViewById(R.id.pausetouchsensitivity);
		fillSpinner(sensitivityList, SENSITIVITY_ARRAY, activity);
		sensitivityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				activity.getSettings().setTouchSensitivity(pos + 1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		// reset Spinner Adapters ( resume from settings)
		// Runs after the listeners are attached. A selection callback may then write back the same
		// value, (value-1)+1.
		resetSpinnerAdapters();
		// Alpha 200 of 255 makes the black background partly transparent.
		pauseMenu.setBackgroundColor(Color.BLACK);
		pauseMenu.getBackground().setAlpha(200);
	}
	
	/**
	 * Each call builds its own adapter over the given labels, using the same item and drop-down
	 * layouts as the name list.
	 */
	private void fillSpinner(Spinner s, String[] array, Activity a) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( a, R.layout.list_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
	}
	
	/**
	 * Settings hold 1-based levels and spinners 0-based positions, so a music volume of 3 selects
	 * position 2.
	 */
	private void resetSpinnerAdapters() {
		Settings s = activity.getSettings();
		musicList.setSelection(s.getMusicVolumn()-1);
		soundList.setSelection(s.getSoundEffectVolumn()-1);
		sensitivityList.setSelection(s.getTouchSensitivity()-1);
	}
}
