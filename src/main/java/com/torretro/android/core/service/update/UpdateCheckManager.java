/*
 * Asks the update server which local databases have updates and returns them keyed by database
 * code. getAvailableUpdates builds the check URL, serializes the databases into an XML request
 * body, posts it expecting JSON and parses the reply. HTTP failures surface as UpdateException,
 * and a 403 surfaces as DeviceNotRegisteredException. Each step is a protected method and can be
 * overridden on its own.
 */
package com.torretro.android.core.service.update;

import com.google.gson.Gson;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.http.HttpException;
import com.torretro.android.core.http.HttpRequest;
import com.torretro.android.core.http.HttpStringResponse;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.update.check.UpdateCheckRequest;
import com.torretro.android.core.service.update.check.UpdateCheckResponse;
import com.torretro.android.core.service.update.check.response.AvailableDatabaseUpdate;
import com.torretro.android.core.utils.IOUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UpdateCheckManager {
	private LexiApplication application;

	public UpdateCheckManager(LexiApplication application) {
		this.application = application;
	}

	public Map<String, AvailableDatabaseUpdate> getAvailableUpdates(Collection<UpdatableDatabase> databases)
	throws DeviceNotRegisteredException, UpdateException {
		String url = this.buildURL();
		String xmlRequest = new UpdateCheckRequest(application, databases).toXML();
		String jsonResponse = this.getCheckResponse(url, xmlRequest);
		return this.extractAvailableUpdates(jsonResponse);
	}

	protected String buildURL() {
		return this.application.getMobileServicesAddress("/v2/check");
	}

	protected String getCheckResponse(String url, String xmlRequest)
	throws DeviceNotRegisteredException, UpdateException {
		HttpStringResponse httpResponse = null;
		try {
			Log.i("Lexicomp", String.format("UpdateCheckManager: Retrieving list of available updates from %s", url));
			httpResponse = new HttpRequest()
                              .addHeader("Accept", "application/json")
                              .url(url)
                              .postXML(xmlRequest)
                              .toStringResponse();

			// Only 200 yields a body. A 403 is read as an unregistered device and its body becomes
			// the exception message, while any other code, including other 2xx codes, becomes an
			// UpdateException naming the code.
			if (httpResponse.getCode() == HttpURLConnection.HTTP_OK) {
				return httpResponse.getContent();

			} else if(httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new DeviceNotRegisteredException(httpResponse.getContent());

			} else {
				throw new UpdateException(String.format("Update check returned HTTP %s", httpResponse.getCode()));
			}

		} catch (HttpException e) {
			// Transport errors are wrapped so that callers deal with one failure type besides the
			// registration case.
			throw new UpdateException("Error encountered while contacting update server", e);

		} finally {
			// Runs on every path, including after the return above, so the response is closed once
			// its content string has been taken.
			IOUtils.closeQuietly(httpResponse);
		}
	}

	protected Map<String, AvailableDatabaseUpdate> extractAvailableUpdates(String jsonResponse)
	throws UpdateException, DeviceNotRegisteredException {
		Map<String, AvailableDatabaseUpdate> updates = new HashMap<String, AvailableDatabaseUpdate>();

		// A null or empty response yields an empty map rather than an error.
		if (StringUtils.isNotEmpty(jsonResponse)) {
			Log.i("Lexicomp", "UpdateCheckManager: List of updates received, analyzing results");
			Gson gson = new Gson();
			UpdateCheckResponse responseHolder = gson.fromJson(jsonResponse, UpdateCheckResponse.class);
			for (AvailableDatabaseUpdate update : responseHolder.getAllDatabases()) {
				Log.i("Lexicomp", String.format("UpdateCheckManager: Updates analyzed for %s", update.getDbCode()) );
				// HashMap.put replaces earlier entries, so if the server lists a code twice, the
				// last entry wins.
				updates.put(update.getDbCode(), update);
			}
		}

		return updates;
	}
}
