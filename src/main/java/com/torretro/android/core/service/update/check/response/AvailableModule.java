/*
 * Groups the database updates offered for one module in an update-check response. Only the
 * database list is exposed.
 */
package com.torretro.android.core.service.update.check.response;

import java.util.List;

public class AvailableModule {

    private String id;
    private String name;
    private List<AvailableDatabaseUpdate> databases;

    public List<AvailableDatabaseUpdate> getDatabases() {
        return databases;
    }

}
