/*
 * Brings a database up to date by fetching batches of SQL statements that follow its last applied
 * statement id, and runs each batch in one transaction. Each request's URL carries the current
 * last id, and each applied batch advances that id. The loop in doUpdate therefore moves forward
 * batch by batch until the response says no more remain. Cancellation is checked before each
 * download, before each batch and before each statement.
 */
package com.torretro.android.core.service.update.task;

import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.network.general.ProgressListener;
import com.torretro.android.core.service.update.UpdateException;
import com.torretro.android.core.service.update.UpdateInterruptedException;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;

import java.util.List;

public class PartialUpdateTask extends UpdateTask {

    public PartialUpdateTask(LexiApplication application, UpdateTaskPackage updateTaskPackage, int bytesExpected) {
        super(application, updateTaskPackage, bytesExpected);
    }

    protected String buildURL() throws UpdateException {
        // Example: product 'abc' with last id 120 gives '/partial/abc/120'. The id is read on each
        // call, so it reflects the previous batch.
        return super.buildURL(String.format("/partial/%s/%s", getProductCode(), getDatabase().getLastStatementId()), false);
    }

    @Override
    public void perform() throws UpdateException, UpdateInterruptedException {
        doUpdate();
    }

    private void doUpdate() throws UpdateException, UpdateInterruptedException {
        PartialUpdateResponse updateResponse;
        // At least one request is always made. The loop stops once hasMoreStatements is false,
        // which is its default.
        do {
            updateResponse = downloadStatements();
            applyUpdate(updateResponse.statements);
        } while (updateResponse.hasMoreStatements);
    }

    private PartialUpdateResponse downloadStatements() throws UpdateException, UpdateInterruptedException {
        ProgressListener progresslistener = getProgressListener();

        stopIfCanceled();
        String url = buildURL();
        Log.i("MedRef", String.format("PartialUpdateTask - Downloading '%s' partial update for '%s'", url, getProductCode()));

        return ModuleDownloadManager.downloadString(url, progresslistener);
    }

    protected void applyUpdate(List<PartialUpdateResponse.PartialUpdateStatement> statements) throws UpdateException, UpdateInterruptedException {
        stopIfCanceled();
        Log.i("MedRef", String.format("PartialUpdateTask: Applying %s partial updates to '%s'", statements.size(), getProductCode()));
        getDatabase().setStatusCode(8);
        try {
            getDatabase().getDb().beginTransaction();

            // Tracks the id of the last statement run. With an empty batch it keeps the stored
            // value, and if that is null nothing is written back.
            Integer statementId = getDatabase().getLastStatementId();
            for (PartialUpdateResponse.PartialUpdateStatement statement : statements) {
                stopIfCanceled();
                // A failed statement only returns false and is logged. The loop goes on, and its
                // id still counts as applied.
                executeStatement(statement.statementId, statement.statementQuery);
                statementId = statement.statementId;
            }

            if (statementId != null) {
                getDatabase().updateLastStatementId(statementId);
            }

            getDatabase().analyze();
            // The transaction is marked successful only after the id update and analyze. An
            // exception before this point leaves it unmarked, so endTransaction rolls the whole
            // batch back.
            getDatabase().getDb().setTransactionSuccessful();
        } catch (UpdateInterruptedException e) {
            throw e;
        } catch (Exception e) {
            Log.e("MedRef", "PartialUpdateTask: error applying partial updates");
            throw new UpdateException(e);
        } finally {
            try {
                // The transaction is ended and the connection closed in every outcome. Errors here
                // are only logged, so the exception already thrown is the one that propagates.
                getDatabase().getDb().endTransaction();
                getDatabase().getDb().close();
            } catch (Exception e) {
                Log.e("MedRef", String.format("PartialUpdateTask: on finally'", statements.size(), getProductCode()));
            }
        }
    }

    protected boolean executeStatement(int statementId, String statement) {
        boolean success = false;
        // Empty statements are not executed and count as failures.
        if (StringUtils.isNotEmpty(statement))
            success = getDatabase().applyStatement(statementId, statement);

        if (!success) {
            Log.w("MedRef", "PartialUpdateTask: SQL statement failed. Statement was: " + statement);
        }
        return success;
    }

    /**
     * Holds one batch from the server: the statements in order and whether another request is
     * needed.
     */
    public class PartialUpdateResponse {

        List<PartialUpdateStatement> statements;
        boolean hasMoreStatements = false;

        private class PartialUpdateStatement {
            private int statementId;
            private String statementQuery;
        }
    }
}
