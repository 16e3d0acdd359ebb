/*
 * Converts database descriptors to and from JSON so they can be stored as text and rebuilt later.
 * jsonForDatabase writes the module, path, product fields, title, optional expiration in
 * milliseconds and, for an UpdatableDatabase, the library order. databaseForJSON parses that text,
 * picks a database class by the module string, gets that class's instance and restores the order.
 * Both methods must use the same key names, because the reader looks up each key by the same
 * literal.
 */
package com.torretro.android.core.dao;

import android.app.Application;
import android.content.Context;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generate databases based on familiar name
 *
 */
public class DatabaseJSONFactory {

	/**
	 * Utility to encode database information
	 * @return JSONObject
	 */
	static JSONObject jsonForDatabase(Database database, String module) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("module", module);
		jsonObject.put("db_path", database.getProductPath());
		// Expiration is optional: when it is null the key is left out, and the reader then keeps
		// the date null.
		if(database.getExpiration() != null)
			jsonObject.put("expiration", database.getExpiration().getTime());
		jsonObject.put("product_code", database.getProductCode());
		jsonObject.put("product_id", database.getProductId());
		jsonObject.put("title", database.getTitle());

		// Only an UpdatableDatabase carries a library order, so other databases produce JSON
		// without this key.
		if(database instanceof UpdatableDatabase)
			jsonObject.put("order", ((UpdatableDatabase)database).getLibraryOrder());		
		
		return jsonObject;
	}
	
	/**
	 * The json argument is the text that jsonForDatabase produces.
	 */
	public static UpdatableDatabase databaseForJSON(String json, Application application, Context context) throws JSONException{
		UpdatableDatabase database = null;
		
		JSONObject jsonObject = new JSONObject(json);

		int productId = jsonObject.getInt("product_id");
		String dbPath = jsonObject.getString("db_path");
		String module = jsonObject.getString("module");
		String productCode = jsonObject.getString("product_code");
		String title = jsonObject.getString("title");
		// getInt throws JSONException when the key is absent, so input without an order is
		// rejected before any database is built.
		Integer order = jsonObject.getInt("order");

		Date date = null;
		
		if(jsonObject.has("expiration")){
			// getString returns the stored long as text, and Long.valueOf parses it back; a stored
			// 86400000 gives a Date one day after the epoch.
			String dateJSON = jsonObject.getString("expiration");
			
			try{
				long longMillis = Long.valueOf(dateJSON);
				date = new Date(longMillis);
			}
			catch(NumberFormatException e){
				//Default behavior set date to tomorrow
				Date initDate = new Date();
				// Text that is not a whole number, such as "abc", lands here, and the date becomes
				// the current time plus one calendar day.
				Calendar cal = Calendar.getInstance();
				cal.setTime(initDate);
				cal.add(Calendar.DATE, 1);
				date = cal.getTime();
			}
		}

		
		// Most module names are matched against string resources of the given context, but
		// favorites and history use fixed literals and ignore the product fields; a module that
		// matches nothing leaves database null.
		if(module.equals(context.getString(R.string.library)))
			database = LibraryDatabase.getInstance((LexiApplication)application, context, productId, productCode, dbPath, title, date);
		else if(module.equals(context.getString(R.string.interact)))
			database = InteractDatabase.getInstance((LexiApplication)application, context, productId, productCode, dbPath, title, date);
		else if(module.equals(context.getString(R.string.drugid)))
			database = DrugIdDatabase.getInstance((LexiApplication)application, context, productId, productCode, dbPath, title, date);
		else if(module.equals(context.getString(R.string.calc)))
			database = CalcDatabase.getInstance((LexiApplication)application, context, productId, productCode, dbPath, title, date);
		else if(module.equals(context.getString(R.string.ivcompat)))
			database = IVCDatabase.getInstance((LexiApplication)application, context, productId, productCode, dbPath, title, date);
		else if(module.equals("favorites"))
			database = FavoritesDatabase.getInstance((LexiApplication)application, context, dbPath);
		else if(module.equals("history"))
			database = HistoryDatabase.getInstance((LexiApplication)application, context, dbPath);

		// An unknown module returns null, and the order is applied only to a database that was
		// found.
		if(database != null){
			database.setLibraryOrder(order);
		}
		
		return database;
	}
}
