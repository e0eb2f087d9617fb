/*
 * Keeps the current upsell link, its numeric id and whether the user has clicked it, in private
 * shared preferences so they survive restarts. The constructor loads the stored values. It falls
 * back to a link chosen by the market string resource and to the id in default_upsale_id. A new
 * link replaces the old one only when its id is higher, and that also clears the clicked flag.
 * Every setter commits synchronously.
 */
package l.sumitblocksfree;

import android.content.Context;
import android.content.SharedPreferences;

public class Upsale {
	private final static String DEFAULT_GOOGLE_LINK = "market://details?id=l.zodiactetrisfree";
	private final static String DEFAULT_AMZN_LINK = "http://www.amazon.com/gp/mas/dl/android?p=l.zodiactetrisfree";

	private static final String PREF_NAME = "zt_up@#sale";
	private static final String UPSALE_LINK_ID_KEY = "upsaleid";
	private static final String UPSALE_LINK_KEY = "upsalelink";
	private static final String CLICKED_KEY = "clicked";

	private SharedPreferences pref;

	private String defaultLink;
	private String upsaleLink;
	private int upsaleId;
	private boolean clicked;

	public Upsale(TetrisActivity ta) {
		defaultLink = "AMZN".equalsIgnoreCase(ta.getString(R.string.market)) ? DEFAULT_AMZN_LINK : DEFAULT_GOOGLE_LINK;
		pref = ta.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// parseInt throws NumberFormatException if the resource is not an integer string.
		int oId = Integer.parseInt(ta.getString(R.string.default_upsale_id));
		upsaleId = pref.getInt(UPSALE_LINK_ID_KEY, oId);
		upsaleLink = pref.getString(UPSALE_LINK_KEY, defaultLink);
		clicked = pref.getBoolean(CLICKED_KEY, false);
	}

	public String getUpsaleLink() {
		return upsaleLink;
	}

	public boolean isClicked() {
		return clicked;
	}

	public int getUpsaleId() {
		return upsaleId;
	}

	public void setNewUpsaleLink(String link, int newId) {
		// Equal or lower ids are ignored, so receiving the same link again does not reset clicked.
		// With stored id 3, newId 3 does nothing, while newId 4 stores the link and sets clicked
		// to false.
		if (newId > getUpsaleId()) {
			setUpsaleId(newId);
			setUpsaleLink(link);
			setClicked(false);
		}
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
		// commit writes to disk before returning, which blocks the calling thread.
		pref.edit().putBoolean(CLICKED_KEY, clicked).commit();
	}

	private void setUpsaleId(int id) {
		upsaleId = id;
		pref.edit().putInt(UPSALE_LINK_ID_KEY, id).commit();
	}

	private void setUpsaleLink(String link) {
		upsaleLink = link;
		pref.edit().putString(UPSALE_LINK_KEY, link).commit();
	}
}
