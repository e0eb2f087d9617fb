/*
 * Fetches an online leaderboard page by page and keeps every page it has seen, so going back never
 * sends a new request. getNext steps forward through cached pages and calls fetchData only when it
 * is past the last one, while getPrev only steps back; both move the shared curPage index over the
 * pages list. fetchData uploads the player's score on the first request only and keeps the
 * server's cursor header for the next request. It then parses the player's own rank and a list of
 * name/score lines and appends them as a new page with ranks filled in.
 */
package l.sumitblocksfree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import android.net.Uri;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Scores {
	/**
	 * Pages in the order they were fetched; curPage indexes the one last returned and is -1 before
	 * any fetch.
	 */
	private List<ArrayList<ScoreData>> pages;
	private ScoreData self;
	private int curPage = -1;
	private final TetrisActivity activity;
	private final String identifier;
	private final int numRows;
	private final int m_score;
	private static final String uploadAndFetchUrl = System.getProperty("scores.url", "http://scores.example/updateScoreAndFetchScores");
	
	/**
	 * Value of the server's "cursor" header from the latest response; while it is null or empty,
	 * the next fetch is treated as the first and uploads m_score.
	 */
	private String cursorForNext;
	
	public Scores(TetrisActivity activity, int numRows, String identifier, int score){
		this.activity = activity;
		this.identifier = identifier;
		this.numRows = numRows;
		this.m_score = score;
		pages = new ArrayList<ArrayList<ScoreData>>();
	}
	
	public ScoreData getSelf(){
		return self;
	}
	
	public List<ScoreData> getNext(){
		List<ScoreData> data;
		// A cached page exists beyond the current one, so step to it without a request.
		if (curPage < pages.size() -1){
			data = pages.get(++curPage);
		} else {
			// Fetch only when nothing is loaded or the last page is full; a short last page means
			// the board has ended, so that same page is returned again, as it is when a later
			// fetch brings no rows.
			if (pages.isEmpty() || pages.get(curPage).size() >= numRows){
				fetchData(cursorForNext);
			}
			data = pages.get(curPage);
		}
		return data;
	}
	
	public List<ScoreData> getPrev(){
		if (curPage < 1){
			return null;
		}
		return pages.get(--curPage);
	}

	private void fetchData(String cursor) { // score of "0" denotes not updating anything
		StringBuilder sbr = new StringBuilder();
		sbr.append(uploadAndFetchUrl);
		sbr.append("?id1=").append(Common.getUUID(activity));
		String playerName = "";
		String userName = activity.getUserName();
		if (userName != null && userName.length() > 0){
			playerName = userName;
		}
		
		if (playerName.length() > 0){
			// Spaces are sent as '!' and turned back into spaces when rows are parsed below.
			playerName = playerName.replace(' ', '!');
			sbr.append("&name=").append(Uri.encode(playerName));
		}
		
		String scoreStr;
		if (null == cursor || cursor.length() == 0){
			scoreStr = Integer.toString(m_score); // first time fetch, get current score
		} else {
			scoreStr = "0"; // later fetches, don't updateScore again
		}
		sbr.append("&score=").append(scoreStr);
		sbr.append("&kind=").append(identifier);
		
		// id2 is built from the UUID joined with the upper-cased kind, the name and the exact
		// score string sent; if getEncryption throws, "&id2=" has already been appended and stays
		// with no value.
		try {
			sbr.append("&id2=").append(
					Common.getEncryption(
							Common.getUUID(activity).concat(identifier.toUpperCase()), 
							playerName, 
							scoreStr));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (null != cursor && cursor.length() > 0){
			sbr.append("&start=").append(cursor);
		}
		sbr.append("&len=").append(numRows);
		sbr.append("&market=").append(activity.getString(R.string.market));
		
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(sbr.toString());
		
		BufferedReader in = null;
		try{
			HttpResponse response = client.execute(httpGet);
			
			tryHandleUpsaleStuff(response);
			
			// The cursor is stored before the body is read, so it advances even if parsing fails
			// later.
			Header[] cursorheaders = response.getHeaders("cursor");
			if (null != cursorheaders && cursorheaders.length > 0){
				cursorForNext = cursorheaders[0].getValue();
			}
			
			if (response.getEntity() != null)
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			
			// The body starts with the player's rank line and score line; self is set only once,
			// and only when both are positive.
			int selfRank = Integer.parseInt(in.readLine());
			int selfScore = Integer.parseInt(in.readLine());
			if (self == null && selfRank > 0 && selfScore > 0){
				self = new ScoreData(selfRank, activity.getUserName(), selfScore);
			}
			
			// Ties share a rank because a row gets a new rank only when its score is lower than
			// the one before. With numRows 10 on the second page (pageOffset 10), after a last
			// entry of rank 9 with score 60, scores 50, 50, 40 get ranks 11, 11, 13.
			int pageOffset = (curPage + 1) * numRows;
			int lastScore = Integer.MAX_VALUE;
			int curRank = 0;
			if (curPage > -1){
				ArrayList<ScoreData> lastPage = pages.get(curPage);
				ScoreData sd = lastPage.get(lastPage.size() -1);
				curRank = sd.rank;
				lastScore = sd.score;
			}
			
			ArrayList<ScoreData> al = new ArrayList<ScoreData>();
			for (int i =0; i< numRows; i++){
				String name = in.readLine();
				// Rows are name/score line pairs; an empty or missing name line ends the page
				// early.
				if (name == null || "".equals(name)) break;
				int curScore = Integer.parseInt(in.readLine());
				if (curScore < lastScore){
					lastScore = curScore;
					curRank = pageOffset + i + 1;
				}
				al.add(new ScoreData(curRank, name.replace('!',' '), curScore));
			}
			
			// A first answer with no rows is an empty board; a failed fetch leaves no page.
			if (!al.isEmpty() || pages.isEmpty()){
				pages.add(al);
				curPage = pages.size() -1;
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if (null != in){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Each fetch uses its own client, which is shut down here whether the fetch succeeded
			// or not.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Needs both the upsalelink and upsaleid headers: getFirstHeader returns null for a missing
	 * one, and that exception, like a non-numeric id, is swallowed without changing the upsale.
	 */
	private void tryHandleUpsaleStuff(HttpResponse response) {
		try{
			String link = response.getFirstHeader("upsalelink").getValue();
			String id = response.getFirstHeader("upsaleid").getValue();
			activity.getUpsale().setNewUpsaleLink(link, Integer.parseInt(id));
		}catch (Exception e){
			//nothing to do here, most likely not set upsale or upsalelink
		}
	}
}
