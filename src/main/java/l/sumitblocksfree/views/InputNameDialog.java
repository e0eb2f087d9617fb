/*
 * Shows the name-entry panel, used both from the main menu and after a game, and keeps a
 * most-recent-first list of up to ten names in shared preferences as one comma-joined string. The
 * constructor loads that list before wiring views, so the name box can fall back to the latest
 * name. An OK click checks the text, may confirm and wipe local stats, then records the name and,
 * after a game, adds the score to that user's stats before moving to the stats or main menu view.
 */
package l.sumitblocksfree.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;

import l.sumitblocksfree.Ads;
import l.sumitblocksfree.Common;
import l.sumitblocksfree.R;
import l.sumitblocksfree.TetrisActivity;
import l.sumitblocksfree.scorer.Scorer;

public class InputNameDialog {
	private static final String NAME_SEPERATOR = ",";
	
	private static final String NAMES_STRING = "lastestNames";
	
	/**
	 * saveNewName drops the oldest entry once the list holds this many.
	 */
	private static final int MAX_USERS = 10;
	
	private EditText nameBox;
	
	private Spinner nameDropList;
	
	private CheckBox clearHistory;
	
	private Button ok;
	
	private Button cancel;
	
	private LinearLayout layout;
	
	private LinearLayout adLayout;
	
	/**
	 * Chooses where OK and Cancel lead and whether OK also saves the finished game's stats.
	 */
	private boolean afterGame = false;
	
	private ArrayList<String> names = new ArrayList<String>();
	
	private TetrisActivity activity = null;
	
	public InputNameDialog(TetrisActivity activity, boolean afterGame) {
		this.activity = activity;
		this.afterGame = afterGame;
		getNames();
		initComponents();
	}
	
	public boolean isAfterGame() {
		return this.afterGame;
	}
	
	public void setAfterGame(boolean afterGame) {
		this.afterGame = afterGame;
	}
	
	/**
	 * Re-enables both buttons, since proceedClickOk and Cancel disable them, and rebuilds the
	 * drop-down from the current names; with no names the adapter is left as it was.
	 */
	public void show() {
		ok.setEnabled(true);
		cancel.setEnabled(true);
		Ads.showAd(activity, adLayout, true);
		layout.setVisibility(View.VISIBLE);
		if (!names.isEmpty()) {
			String[] nameArray = new String[names.size()];
			names.toArray(nameArray);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( activity, R.layout.list_item, nameArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			nameDropList.setAdapter(adapter);
		}
	}
	
	public void hide() {
		layout.setVisibility(View.GONE);
	}
	
	public void onclick(View view) {
		if (ok.equals(view)) {
			final CharSequence name = nameBox.getEditableText();
			// A rejected name shows a notice and leaves the panel open.
			if (!applyStringRule(name)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Sorry, but name should be less than 20 characters and cannot contain any special characters").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else if (clearHistory.isChecked() && name != null && name.toString().trim().length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("You Checked Cear History, all local stats of " + name.toString() + " will be erased, the global scoreboard high score still remains.").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) { Scorer.clearStats(activity, name.toString()); proceedClickOk(name.toString()); dialog.cancel();}
				       })
				    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else proceedClickOk(name.toString());
		}
		else if (cancel.equals(view)) { // cancel clicked
			cancel.setEnabled(false);
			if (afterGame) { 
				activity.nameInputToStats(); 
			}
			else { 
				activity.nameInputToMainMenu(); 
			}
		}
	}
	
	private void proceedClickOk(String name) { // This method called when ok clicked or clear history clicked
		if (afterGame) {
			setUserAfterGame(name);
			// Uses the activity's user name, not the typed text, so an empty entry that gets no
			// generated name updates the previous user's stats.
			activity.getScorer().updateStats(activity, activity.getUserName());
			activity.nameInputToStats();
		}
		else {
			setUser(name);
			activity.nameInputToMainMenu();
		}
		ok.setEnabled(false);
	}
	
	private void setUser(String name) { // set user and record the name in list if it's not empty
		if (null != name && name.trim().length() > 0) {
			saveNewName(name);
			activity.setUserName(name);
		}
	}
	
	private void setUserAfterGame(String name) { // used after a game: generates a name when none is given and the score is positive
		// Only an empty entry with a positive score gets a generated name, the prefix plus the
		// first five characters Common.getUUID returns; setUser then saves it to the list.
		if ((name == null || name.trim().length() == 0) && activity.getScorer().getScore() > 0) {
			name = "Agent_".concat(Common.getUUID(activity).substring(0, 5));
			activity.setUserName(name);
		}
		setUser(name);
	}
	
	private boolean applyStringRule(CharSequence str) {
		final int len = str.length();
		// Allows at most 19 characters; an empty string passes.
		final int maxLen = 19;
		if (len <= maxLen) {
			for (int i = 0; i < len; i++) {
				char cur = str.charAt(i);
				if (!applyCharRule(cur)) return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Rejects control characters below 32 and ASCII punctuation and symbols except space and
	 * underscore; letters, digits and anything from 128 up pass, so "Al_1" is accepted and "a-b"
	 * is not, as '-' is 45.
	 */
	private boolean applyCharRule(char c) {
		boolean result = false;
		int ci = c;
		if (ci < 32) return result;
		if (c == 32 || c == 95) return true;
		// reject ASCII punctuation and symbols
		result = !((ci > 32 && ci < 48) || (ci > 57 && ci < 65) || (ci > 90 && ci < 97) || (ci > 122 && ci < 128));
		return result;
	}

	private void initComponents() {
		layout = (LinearLayout)activity.findViewById(R.id.nameinput);
		layout.setBackgroundColor(Color.BLACK);
		layout.getBackground().setAlpha(200);
		adLayout = (LinearLayout)activity.findViewById(R.id.nameinputadlayout);
		nameBox = (EditText)activity.findViewById(R.id.namebox);
		String name = activity.getUserName();
		if (null != name && name.length() > 0) {
			nameBox.setText(name);
		} else if (!names.isEmpty()) {
			nameBox.setText(names.get(0));
		}
		// Choosing an item copies it into the name box, replacing any prefilled text.
		nameDropList = (Spinner)activity.findViewById(R.id.spinner);
		nameDropList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { selectNameInSpinner(parent.getItemAtPosition(pos).toString()); }
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		clearHistory = (CheckBox)activity.findViewById(R.id.erasechkbox);
		ok = (Button)activity.findViewById(R.id.nameinputok);
		// Clicks go to the activity as listener, not to this class directly.
		ok.setOnClickListener(activity);
		cancel = (Button)activity.findViewById(R.id.nameinputcancel);
		cancel.setOnClickListener(activity);
	}
	
	private void selectNameInSpinner(String selected) {
		nameBox.setText(selected);
	}
	
	/**
	 * Moves a repeated name to the front; with ten stored and a new name, index 9 is removed
	 * before inserting at 0, keeping ten.
	 */
	private void saveNewName(String name) {
		if (names.contains(name)) {
			names.remove(name);
		}
		if (names.size() >= MAX_USERS) {
			names.remove(names.size()-1);
		}
		names.add(0, name);
		SharedPreferences pref = activity.getSharedPreferences(Common.preferenceStr, Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = pref.edit();
    	ed.putString(NAMES_STRING, concatNames());
    	ed.commit();
	}
	
	private void getNames() {
		SharedPreferences pref = activity.getSharedPreferences(Common.preferenceStr, Context.MODE_PRIVATE);
		String ns = pref.getString(NAMES_STRING, "");
		// concatNames leaves a trailing comma, which split drops, so "ann,bob," loads as ann and
		// bob.
		if (ns != "" && !Collections.addAll(names, ns.split(NAME_SEPERATOR))) names.add(ns);
	}
	
	private String concatNames() {
		if (!names.isEmpty()) {
			StringBuilder sbr = new StringBuilder();
			for (String n : names) sbr.append(n).append(NAME_SEPERATOR);
			return sbr.toString(); 
		}
		else return "";
	}
}
