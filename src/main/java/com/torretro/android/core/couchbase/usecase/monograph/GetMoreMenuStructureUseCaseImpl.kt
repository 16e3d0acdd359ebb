/*
 * Builds the menu of optional sections for a monograph from several sources: the account's IV
 * compatibility, interactions and drug id databases, the cached module list, the favorites
 * database and the document repository. An item comes out null when its source is absent, closed,
 * updating or lacks the monograph's global id. With no global id the menu is empty. With no
 * dataset code only the three database items are filled. The adult and pediatric checks run on the
 * Default dispatcher, and each one suppresses the item for the monograph's own dataset.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.entities.AdultItem
import com.torretro.android.core.couchbase.entities.BookmarksItem
import com.torretro.android.core.couchbase.entities.DrugIdItem
import com.torretro.android.core.couchbase.entities.IVCompatibilityItem
import com.torretro.android.core.couchbase.entities.InteractionsItem
import com.torretro.android.core.couchbase.entities.MonographMenu
import com.torretro.android.core.couchbase.entities.PediatricItem
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Create a MonographMenu using data taken from [monograph] and the locally available databases.
 */
class GetMoreMenuStructureUseCaseImpl(

    private val documentRepository: DocumentRepository?,
    private val accountManager: AccountManager,
    private val sharedPrefs: SharedPreferencesManager,
) : GetMoreMenuStructureUseCase {

	override suspend operator fun invoke(monograph: LexiMonograph): MonographMenu {
		val globalId = monograph.globalId
		if (globalId == null) {
			// invalid monograph provided, no need to build the structure
			return MonographMenu()
		}

		// The interactions and drug id items also need their module names in this cached list; the
		// IV item does not.
		val modules: List<String> = sharedPrefs.cachedModuleList

		val interactDatabase = accountManager.interactDatabase
		val drugIdDatabase = accountManager.drugIdDatabase
		val ivcDatabase = accountManager.ivcDatabase

		// IV compatibility item
		val ivCompatibilityMenuItem: IVCompatibilityItem? = if (ivcDatabase != null ) {
			// All three conditions must hold, so a database that is mid-update yields no item even
			// when it holds the id.
			if (ivcDatabase.exists()
                && ivcDatabase.isApplyUpdating.not()
                && ivcDatabase.getTocItemByDocumentGlobalId(globalId.toString()) != null
            ) IVCompatibilityItem else null
		} else {
			null
		}

		// Interactions menu item
		val interactionsMenuItem: InteractionsItem? = if (interactDatabase != null ) {
			if (modules.contains("interact") && interactDatabase.isOpen) {
				// The item carries this database's entry for the global id, not just a presence
				// flag.
				if (interactDatabase.containsGlobalId(globalId.toInt())) {
					InteractionsItem(interactDatabase.getItemForGlobalID(globalId.toInt()))
				} else {
					null
				}
			} else {
				null
			}
		} else {
			null
		}
		// Drug ids item
		val drugIdsMenuItem: DrugIdItem? = if (drugIdDatabase != null ) {
			// The module check, open state and id lookup are combined in one condition; any
			// failure leaves the item null.
			if (modules.contains("drugid") && drugIdDatabase.isOpen && drugIdDatabase.containsGlobalId(globalId.toInt())) {
				DrugIdItem
			} else {
				null
			}
		} else {
			null
		}

		// A missing dataset code returns early, so the bookmark, adult and pediatric items are
		// never passed to the menu.
		val mDatasetCode = monograph.datasetCode ?: return MonographMenu(
            ivCompatibilityMenuItem,
            interactionsMenuItem,
            drugIdsMenuItem,
        )
		// Bookmarks Item
		val bookmarksMenuItem = BookmarksItem(isAddedToFavorites(monograph));
		// Adult Item
		val adultMenuItem: AdultItem? = if (isAdultMenuItemAvailable(mDatasetCode, globalId)) AdultItem else null
		// Pediatric Item
		val pedsMenuItem: PediatricItem? = if (isPediatricMenuItemAvailable(mDatasetCode, globalId)) PediatricItem else null

		// Arguments are positional: IV, interactions, drug id, adult, pediatric, then bookmarks.
		return MonographMenu(ivCompatibilityMenuItem, interactionsMenuItem, drugIdsMenuItem, adultMenuItem, pedsMenuItem, bookmarksMenuItem)
	}

    /**
     * Returns false when the monograph id, global id or favorites database is missing; otherwise
     * it asks favorites using the id, the global id and the title.
     */
    private fun isAddedToFavorites(monograph: LexiMonograph): Boolean {
        val monographId = monograph.id ?: return false
        val globalId = monograph.globalId ?: return false

        val favoritesDb = accountManager.favoritesDb ?: return false
        return favoritesDb.documentExistsInFavorites(monographId.toInt(), globalId.toInt(), monograph.title)
    }

    /**
     * Offers an adult view only when the current dataset is not adult. For example, dataset
     * "pedip_f" plus an existing "pated_f" document for the same global id gives true. A null
     * repository gives false.
     */
    private suspend fun isAdultMenuItemAvailable(dataSetCode: String, globalId: Long): Boolean =
		withContext(coroutineContext + Dispatchers.Default) {
            return@withContext if (isAdultPatient(dataSetCode)) {
                false
            } else {
                documentRepository?.isMonographExists(globalId.toString(), "pated_f")
                    ?: false
            }
        }

	/**
	 * Mirror of the adult check: dataset "pated_f" plus an existing "pedip_f" document gives true,
	 * while a pediatric dataset always gives false.
	 */
	private suspend fun isPediatricMenuItemAvailable(dataSetCode: String, globalId: Long):
        Boolean = withContext(coroutineContext + Dispatchers.Default) {
        return@withContext if (isPediatricPatient(dataSetCode)) {
            false
        } else (
            documentRepository?.isMonographExists(
                globalId.toString(),
                "pedip_f",
            ) ?: false
            )
    }

	/**
	 * The comparison ignores case, so "PEDIP_F" also counts as pediatric.
	 */
	private fun isPediatricPatient(dataSet: String): Boolean =
		dataSet.equals("pedip_f", ignoreCase = true)

	private fun isAdultPatient(dataSet: String): Boolean =
		dataSet.equals("pated_f", ignoreCase = true)
}
