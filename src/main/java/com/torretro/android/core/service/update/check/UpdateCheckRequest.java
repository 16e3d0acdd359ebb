/*
 * Builds the XML body of an update check request: a check element holding one database element per
 * database. Each database element carries product code, last statement id, version and product id
 * as attributes, with the database's bookplates as child elements taken from the account manager.
 */
package com.torretro.android.core.service.update.check;

import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Bookplate;
import com.torretro.android.core.model.LexiApplication;

import java.util.Collection;
import java.util.List;

public class UpdateCheckRequest {

	private static final String BOOKPLATE_XML_TEMPLATE = new StringBuilder()
		.append("<bookplate")
		.append(" token=\"%s\"")
		.append(" version=\"%s\"")
		.append("/>").toString();
	
	private static final String DATABASE_XML_TEMPLATE = new StringBuilder()
	.append("<database")
	.append(" dbCode=\"%s\"")
	.append(" lastStatementId=\"%s\"")	
	.append(" dbVersionId=\"%s\"")
	.append(" id=\"%s\"")
	.append(">%s</database>").toString();

	private LexiApplication application;
	private Collection<UpdatableDatabase> databases;
	
	public UpdateCheckRequest(LexiApplication application, Collection<UpdatableDatabase> databases) {
		this.application = application;
		this.databases = databases;
	}
	
	/**
	 * An empty collection gives "<check></check>"; element order follows the collection's
	 * iteration order.
	 */
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<check>");
		
		for (UpdatableDatabase database : this.databases) {
			builder.append(this.buildDatabaseXML(database));			
		}		
		
		builder.append("</check>");
		return builder.toString();
	}

	private String buildDatabaseXML(UpdatableDatabase database) {
		String bookplateXml = this.buildBookplateXML(database);		
		// A null last statement id is sent as 0.
		Integer lastStatementId = database.getLastStatementId() == null ? 0 : database.getLastStatementId();
		// Code "ABC", last statement id 0, version "3", id "7" and no bookplates give <database
		// dbCode="ABC" lastStatementId="0" dbVersionId="3" id="7"></database>.
		return String.format(UpdateCheckRequest.DATABASE_XML_TEMPLATE, database.getProductCode(), lastStatementId, database.getVersion(), database.getProductId(), bookplateXml);
	}

	private String buildBookplateXML(UpdatableDatabase database) {
		StringBuilder builder = new StringBuilder(); 
		
		List<Bookplate> bookplates = this.application.getAccountManager().getBookplates(database.getProductCode());
		// A null or empty bookplate list yields an empty string, so the database element has no
		// children.
		if( bookplates != null && bookplates.size() > 0 ) {
			for (Bookplate bookplate : bookplates) {				
				builder.append(String.format(UpdateCheckRequest.BOOKPLATE_XML_TEMPLATE, bookplate.getToken(), bookplate.getVersion()));
			}
		}
		return builder.toString();
	}

}
