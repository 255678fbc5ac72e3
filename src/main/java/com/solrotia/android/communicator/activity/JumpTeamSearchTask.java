/*
 * Runs a team search against a remote service, stores the JSON reply in the local
 * Aha_Jump_Team_Search table, and hands a cursor over those rows to the activity's adapter.
 * searchTeams builds the request URL from the activity's searchKey, schoolName and state, clears
 * earlier results, and fetches the reply over HTTP. It passes the reply to the DAO and then
 * queries the rows back. A null result marks any failure, and onPostExecute turns it, or an empty
 * cursor, into a toast.
 */
package com.solrotia.android.communicator.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

final class JumpTeamSearchTask extends AsyncTask {

	private final AhaJumpEventSearchResultsActivity activity;

	JumpTeamSearchTask(AhaJumpEventSearchResultsActivity activity) {
		this.activity = activity;
	}
	
	protected Object doInBackground(Object[] params) {
		
		return searchTeams();
	}
	
	private Cursor searchTeams() {
		
		// The DAO is created lazily here, on the background thread, and kept on the activity for
		// later searches.
		if(this.activity.m_dao == null) {
			this.activity.m_dao = new DAO(this.activity.getApplicationContext());
		}
		
		String encodedSchoolName;
		String url;	
		
		// clean up prior searches
		SQLiteDatabase db = this.activity.m_dao.dbHelper.getWritableDatabase();
		// Old rows are removed before the request, so after a failed search the table stays empty
		// rather than holding earlier results.
		db.delete("Aha_Jump_Team_Search", null, null);	
		
		// Each uppercase placeholder in the template is replaced below, and parts with no value
		// become the literal "undefined".
		url = "http://tools.example/ym/api/teamsearch/undefined/undefined/SCHOOL/undefined/STATE/undefined/SEARCH_KEY";
		url = url.replace("SEARCH_KEY", this.activity.searchKey);
		
		if(this.activity.schoolName.equals("")) {
			url = url.replace("SCHOOL", "undefined");
		} else {
			// Only the school name is URL-encoded, after trimming; for example " Oak Hill" becomes
			// "Oak+Hill". The one-argument encode uses the platform default charset.
			encodedSchoolName = URLEncoder.encode(this.activity.schoolName.trim());
			url = url.replace("SCHOOL", encodedSchoolName);
		}

		if(this.activity.state.equals("Any")) {
			url = url.replace("STATE", "undefined");
		} else {
			url = url.replace("STATE", this.activity.state);
		}		
		
		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			DefaultHttpClient httpClient = new DefaultHttpClient(params);

			HttpGet request = new HttpGet(url);

			HttpResponse response = httpClient.execute(request);

			// Any status other than 200, an empty entity, or any later exception ends in the catch
			// below and returns null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("REMOTE FAIL, non 200 response code attempting: " + url);
			}

			HttpEntity entity = response.getEntity();

			if (entity == null) {
				throw new IOException("CWS get, empty JSON response for: " + url);
			}

			InputStream inputStream = entity.getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();
			String line = "";
			// readLine strips line breaks, so the stored text is the response body with its lines
			// joined.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			String jsonTxt = stringBuffer.toString();

			activity.m_dao.insertTeamSearchData(jsonTxt, "jump");

		} catch (Exception e) {
			return null;
		}
		
		// Queried after the insert, so the cursor covers the rows written by this search.
		return this.activity.m_dao.queryTeamSearch(null);
	}
	
	protected void onPreExecute() {
		if(activity.m_ProgressDialog == null) {
			activity.m_ProgressDialog = AhaJumpEventSearchResultsActivity.createProgressDialog(this.activity);
		}

		activity.m_ProgressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Cursor results = (Cursor)result;
		
		if(activity.m_ProgressDialog != null && activity.m_ProgressDialog.isShowing()) {
			activity.m_ProgressDialog.dismiss();
		}
		
		if(results == null) {
			Toast.makeText(activity.getApplicationContext(), ResourceIds.ajesra_null_cursor, Toast.LENGTH_LONG).show();
		} else if(results.getCount() == 0) {
			// An empty cursor is closed here because it is never given to the adapter. A non-empty
			// one is passed to changeCursor, which closes the adapter's previous cursor.
			results.close();
			Toast.makeText(activity.getApplicationContext(), ResourceIds.ajesra_no_results, Toast.LENGTH_LONG).show();
		} else {
			activity.m_adapter.changeCursor(results);
		}
	}
}
