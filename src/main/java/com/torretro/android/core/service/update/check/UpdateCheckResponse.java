/*
 * Holds the modules of an update check response and flattens every module's databases into one
 * list. A null module list, or a module whose databases are null, is skipped, so the result is an
 * empty list rather than null.
 */
package com.torretro.android.core.service.update.check;

import com.torretro.android.core.service.update.check.response.AvailableDatabaseUpdate;
import com.torretro.android.core.service.update.check.response.AvailableModule;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheckResponse {

	public List<AvailableModule> modules;
	
	public List<AvailableDatabaseUpdate> getAllDatabases() {
		List<AvailableDatabaseUpdate> allDbs = new ArrayList<AvailableDatabaseUpdate>();
		
		if (modules != null && modules.size() > 0) {
			for (AvailableModule module : modules) {
				if (module.getDatabases() != null) {
					allDbs.addAll(module.getDatabases());
				}
			}
		}
		
		return allDbs;
	}
	
}
