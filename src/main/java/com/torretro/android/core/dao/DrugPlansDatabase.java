/*
 * Fetches drug insurance plan data from an update server and keeps the user's chosen plans both in
 * memory and in a private app file. One shared instance is created by getInstance, and its
 * constructor reloads the saved selection; setSelectedDrugPlans replaces the selection and
 * rewrites the file. Each fetch method builds a REST URL from the server host, a path and the
 * URL-encoded device id, and asks for XML. A 200 reply is parsed with a SAX handler specific to
 * that call, while a 403 clears the device registration and throws DeviceNotRegisteredException.
 * getDrugPlanFieldContent posts the selected plan ids and turns the parsed results into HTML for a
 * monograph field.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.util.Log;

import com.torretro.android.core.R;
import com.torretro.android.core.couchbase.data.model.LexiMonographFieldKt;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.http.HttpException;
import com.torretro.android.core.http.HttpRequest;
import com.torretro.android.core.http.HttpStringResponse;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugplans.DrugPlanBrandNameHit;
import com.torretro.android.core.model.drugplans.DrugPlanDetails;
import com.torretro.android.core.model.drugplans.DrugPlanResult;
import com.torretro.android.core.model.drugplans.InsurancePlan;
import com.torretro.android.core.model.drugplans.PlanType;
import com.torretro.android.core.model.drugplans.State;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.IOUtils;
import com.torretro.android.core.utils.parser.DrugPlanCategoryHandler;
import com.torretro.android.core.utils.parser.DrugPlanDetailsHandler;
import com.torretro.android.core.utils.parser.DrugPlanFieldHandler;
import com.torretro.android.core.utils.parser.DrugPlanHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.text.StringEscapeUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DrugPlansDatabase {

	/**
	 * Created on the first getInstance call and never replaced or cleared afterwards.
	 */
	private static DrugPlansDatabase instance = null;

	protected transient LexiApplication mApplication;
	protected transient Context mContext;

	private AccountManager mAccountManager;

	/**
	 * The selection is loaded by the constructor, replaced by setSelectedDrugPlans and read by
	 * getDrugPlanFieldContent. The field is never reassigned, so a list returned by the getter
	 * always reflects later changes.
	 */
	private List<InsurancePlan> mSelectedDrugPlans = new ArrayList<InsurancePlan>();

	private DrugPlansDatabase(LexiApplication application, Context context) {
		mApplication = application;
		mContext = context;
		// The account manager supplies the device id for every request and is used to drop
		// registration data when the server answers 403.
		mAccountManager = mApplication.getAccountManager();
		// This runs last, after mApplication is set, because restoring reads the app's files
		// directory and opens its file through mApplication.
		restoreSelectedDrugPlans();
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances. Only the first
	 * call's application and context are kept; the arguments of later calls are ignored.
	 */
	public static synchronized DrugPlansDatabase getInstance(LexiApplication application,
			Context context) {
		if (instance == null) {
			instance = new DrugPlansDatabase(application, context);
		}
		return instance;
	}

	/**
	 * Returns true only when db is a LibraryDatabase whose drug plan expiration is set and is
	 * strictly later than the current time. Other database types, a null expiration, and an
	 * expiration equal to or earlier than now all give false.
	 */
	public boolean databaseSupportsDrugPlansAndNotExpired(UpdatableDatabase db) {

		// only library databases carry a drug plan expiration
		if (db instanceof LibraryDatabase) {
			Date expiration = ((LibraryDatabase) db).getDrugPlanExpiration();

			if (expiration != null) {
				Date today = new Date();

				if (today.before(expiration))
					return true;
			}
		}
		return false;
	}

	// Keeps the parser from resolving external entities in the parsed documents.
	private static void disableExternalEntities(XMLReader parser) {
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// the parser does not support this feature
		}
		try {
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support this feature
		}
	}

	/*************************
	 * 
	 * 
	 * Method for storing and restoring the selected drug plans
	 * 
	 * 
	 *************************/
	public List<InsurancePlan> getSelectedDrugPlans() {
		// Returns the live list, not a copy. Changes made through it are not written to
		// selectedDrugPlans.xml until setSelectedDrugPlans is called.
		return mSelectedDrugPlans;
	}

	public void setSelectedDrugPlans(List<InsurancePlan> value) {
		// The copy is taken before clear() so that passing the list from getSelectedDrugPlans
		// still works; clearing first would empty the source before addAll. A null value throws
		// here, before the current selection is touched.
		List<InsurancePlan> plans = new ArrayList<InsurancePlan>(value);
		mSelectedDrugPlans.clear();
		mSelectedDrugPlans.addAll(plans);

		// An empty selection writes just the root element with no children, and restoring that
		// gives an empty list.
		String doc = "<?xml version=\"1.0\"?><insurancePlans>";
		for (InsurancePlan selectedPlan : mSelectedDrugPlans) {
			// Only the name is XML-escaped, because it is free text inside an attribute. For
			// example, plan 10412079 of type 277 named A & B is written as <insurancePlan
			// planTypeId="277" name="A &amp; B" id="10412079"></insurancePlan>.
			doc += ("<insurancePlan planTypeId=\"" + selectedPlan.getPlanTypeId()
					+ "\" name=\"" + StringEscapeUtils.escapeXml11(selectedPlan.getName()) + "\" id=\""
					+ selectedPlan.getId() + "\"></insurancePlan>");
		}
		doc += "</insurancePlans>";
		FileOutputStream fos = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, so any earlier copy of the file is replaced rather
			// than appended to.
			fos = mApplication.openFileOutput("selectedDrugPlans.xml",
					0);
			// getBytes uses the platform default charset, which is UTF-8 on Android. The restore
			// path reads the file back with the same default.
			fos.write(doc.getBytes());
			fos.close();

		} catch (Exception ex) {
			// Failures are only logged. The in-memory selection has already been replaced, so
			// memory and file can differ until the next successful save.
			Log.e("Lexicomp", "Could not store selected Drug Plans\n" + ex.getMessage() + '\n'
					+ Arrays.toString(ex.getStackTrace()));
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// already closed or cannot be closed
				}
			}
		}
	}

	/**
	 * Called only from the constructor, when the selection list is still empty. Every failure is
	 * logged and leaves the selection empty.
	 */
	private void restoreSelectedDrugPlans() {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			String fname = String.format(Locale.US, "%s/selectedDrugPlans.xml",
					mApplication.getFilesDir());
			File file = new File(fname);
			// On a first run nothing has been saved yet. Returning here avoids the
			// FileNotFoundException that openFileInput would throw and the error log that would
			// follow.
			if (!file.exists()) {
				return;
			}

			reader = new BufferedReader(new InputStreamReader(
					mApplication.openFileInput("selectedDrugPlans.xml")));
			String line = null;
			// readLine drops line breaks and the lines are joined with no separator. The writer
			// adds no line breaks of its own between elements.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception ex) {
			
				String errorMessage = String.format(Locale.US,
						"cannot restore selected Drug Plans.\n%s\n%s", 
						ex.getMessage(), Arrays.toString(ex.getStackTrace()));
				Log.e("Lexicomp", errorMessage);
			
			return;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// cannot be closed
				}
			}
		}

		XMLReader parser = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser().getXMLReader();
			// Applied to every parser in this class before parsing, whether the input is the local
			// file or a server reply.
			disableExternalEntities(parser);

			DrugPlanHandler h = new DrugPlanHandler();
			parser.setContentHandler(h);
			parser.parse(new InputSource(new StringReader(sb.toString())));

			List<InsurancePlan> ips = h.getInsurancePlans();
			if (ips != null) {
				// Appends rather than replaces; this is correct only because the list is empty
				// when the constructor calls this method.
				mSelectedDrugPlans.addAll(ips);
			}

		} catch (Exception e) {
			ActivityUtils.logError(e);
		}
	}

	/*****************************
	 * 
	 * 
	 * States
	 * 
	 * 
	 *****************************/

	public List<State> getDrugPlanStates() throws DeviceNotRegisteredException {
		// Returns the parsed states on a 200 reply. Returns null on any other non-403 code, on an
		// HttpException, or when the body fails to parse, and throws after clearing registration
		// on a 403.
		HttpStringResponse response = null;
		StringBuilder sb = new StringBuilder();
		sb.append(mApplication.getUpdateServerHostName());
		// The trailing "?" followed by "&device=" gives a query such as
		// "retrieveCoveredStates?&device=abc", which has an empty first parameter.
		sb.append("/rest-webapp/rest/drugPlans/retrieveCoveredStates?");
		try {
			// Java requires every platform to support UTF-8, so the fallback that appends the raw
			// id only runs if that guarantee were broken.
			String deviceId = URLEncoder.encode(mAccountManager.getDeviceId(),"UTF-8");
			sb.append("&device=").append(deviceId);

		} catch (UnsupportedEncodingException e1) {
			sb.append("&device=").append(mAccountManager.getDeviceId());
		}

		try {
			/*
			 * Retrieve the possible states
			 */
			response = new HttpRequest().addHeader("Accept", "application/xml").url(sb)
					.toStringResponse();
			if (response.getCode() == 200) {
				if (response != null
						&& response.equals("") == false) {
					try {
						XMLReader parser = null;
						SAXParserFactory factory = SAXParserFactory.newInstance();
						parser = factory.newSAXParser().getXMLReader();
						disableExternalEntities(parser);

						DrugPlanHandler h = new DrugPlanHandler();
						parser.setContentHandler(h);
						// The body string is turned back into bytes with the default charset so
						// that SAX can read it as a stream.
						parser.parse(new InputSource(new ByteArrayInputStream(response.getContent()
								.getBytes())));

						return h.getStates();
					} catch (Exception e) {
						ActivityUtils.logError(e);
					}
				}
			} else {

				Log.e("Lexicomp", "Got error code " + response.getCode() + " from server.");
				// Before throwing, the stored registration is removed and the registered product
				// list is replaced with an empty map, so the rest of the app sees the device as
				// unregistered.
				if (response.getCode() == 403) {
					mAccountManager.removeRegisteredData();
					mAccountManager.updateRegisteredProductList(new HashMap<String, Date>());
					throw new DeviceNotRegisteredException(response.getContent());
				}
				return null;
			}
		} catch (HttpException e) {
			ActivityUtils.logError(e);
			return null;
		} finally {
			// This runs on every exit path, including the return inside the parse block and the
			// thrown DeviceNotRegisteredException.
			IOUtils.closeQuietly(response);
		}
		// Reached only when a 200 reply's body fails to parse: the error is logged inside and
		// control falls out of the if.
		return null;
	}

	/*****************************
	 * 
	 * 
	 * Plan Types
	 * 
	 * 
	 *****************************/
	public List<PlanType> getDrugPlanTypes() throws DeviceNotRegisteredException {
		// Follows the same request and parse pattern as getDrugPlanStates, but the handler returns
		// plan types.
		HttpStringResponse response = null;
		StringBuilder sb = new StringBuilder();
		sb.append(mApplication.getUpdateServerHostName());
		sb.append("/rest-webapp/rest/drugPlans/retrievePlanTypes?");
		try {
			String deviceId = URLEncoder.encode(mAccountManager.getDeviceId(),"UTF-8");
			sb.append("&device=").append(deviceId);

		} catch (UnsupportedEncodingException e1) {
			sb.append("&device=").append(mAccountManager.getDeviceId());
		}

		try {

			response = new HttpRequest().url(sb).addHeader("Accept", "application/xml")
					.toStringResponse();
			if (response.getCode() == 200) {
				if (response != null
						&& response.equals("") == false) {
					try {
						XMLReader parser = null;
						SAXParserFactory factory = SAXParserFactory.newInstance();
						parser = factory.newSAXParser().getXMLReader();
						disableExternalEntities(parser);

						DrugPlanHandler h = new DrugPlanHandler();
						parser.setContentHandler(h);
						parser.parse(new InputSource(new ByteArrayInputStream(response.getContent()
								.getBytes())));

						return h.getPlanTypes();
					} catch (Exception e) {
						ActivityUtils.logError(e);
					}
				}
			}

			// Reached for every non-200 code, and also after a 200 reply whose body failed to
			// parse.
			Log.e("Lexicomp", "Got error code " + response.getCode() + " from server.");
			if (response.getCode() == 403) {
				mAccountManager.removeRegisteredData();
				mAccountManager.updateRegisteredProductList(new HashMap<String, Date>());
				throw new DeviceNotRegisteredException(response.getContent());
			}
			return null;
		} catch (HttpException e) {
			ActivityUtils.logError(e);
			return null;
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	/*****************************
	 * 
	 * 
	 * Plans
	 * 
	 * 
	 *****************************/
	public List<InsurancePlan> getDrugPlanFormularies(String state, int planTypeId)
			throws DeviceNotRegisteredException {
		HttpStringResponse response = null;
		StringBuilder sb = new StringBuilder();
		sb.append(mApplication.getUpdateServerHostName());
		sb.append("/rest-webapp/rest/drugPlans/retrievePlans/");
		// The state and plan type id go into the path without encoding. For example, state "OH"
		// with type 277 gives ".../retrievePlans/OH/277?&device=...".
		sb.append(String.format("%s/%s?", state, planTypeId));
		try {
			String deviceId = URLEncoder.encode(mAccountManager.getDeviceId(),"UTF-8");
			sb.append("&device=").append(deviceId);

		} catch (UnsupportedEncodingException e1) {
			sb.append("&device=").append(mAccountManager.getDeviceId());
		}

		try {

			response = new HttpRequest().url(sb).addHeader("Accept", "application/xml")
					.toStringResponse();
			if (response.getCode() == 200) {
				if (response != null
						&& response.equals("") == false) {
					try {
						XMLReader parser = null;
						SAXParserFactory factory = SAXParserFactory.newInstance();
						parser = factory.newSAXParser().getXMLReader();
						disableExternalEntities(parser);

						DrugPlanHandler h = new DrugPlanHandler();
						parser.setContentHandler(h);
						parser.parse(new InputSource(new ByteArrayInputStream(response.getContent()
								.getBytes())));

						// The same DrugPlanHandler class that restores the local file parses this
						// reply, here reading its insurance plan list.
						return h.getInsurancePlans();
					} catch (Exception e) {
						ActivityUtils.logError(e);
					}
				}
			}

			Log.e("Lexicomp", "Got error code " + response.getCode() + " from server.");
			if (response.getCode() == 403) {
				mAccountManager.removeRegisteredData();
				mAccountManager.updateRegisteredProductList(new HashMap<String, Date>());
				throw new DeviceNotRegisteredException(response.getContent());
			}
			return null;
		} catch (HttpException e) {
			ActivityUtils.logError(e);
			return null;
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	/*****************************
	 * 
	 * 
	 * Plan details
	 * 
	 * 
	 *****************************/

	public DrugPlanDetails getDrugPlanDetails(int planId) throws DeviceNotRegisteredException {
		HttpStringResponse response = null;

		StringBuilder sb = new StringBuilder();
		sb.append(mApplication.getUpdateServerHostName());
		sb.append("/rest-webapp/rest/drugPlans/retrievePlan/");
		// For example, planId 10412079 gives ".../retrievePlan/10412079?&device=...".
		sb.append(planId).append("?");
		try {
			String deviceId = URLEncoder.encode(mAccountManager.getDeviceId(),"UTF-8");
			sb.append("&device=").append(deviceId);

		} catch (UnsupportedEncodingException e1) {
			sb.append("&device=").append(mAccountManager.getDeviceId());
		}

		try {
			response = new HttpRequest().url(sb).addHeader("Accept", "application/xml")
					.toStringResponse();
			if (response.getCode() == 200) {
				if (response != null
						&& response.equals("") == false) {
					try {
						XMLReader parser = null;
						SAXParserFactory factory = SAXParserFactory.newInstance();
						parser = factory.newSAXParser().getXMLReader();
						disableExternalEntities(parser);

						// Unlike DrugPlanHandler, this handler is given the Context when it is
						// built.
						DrugPlanDetailsHandler h = new DrugPlanDetailsHandler(mContext);
						parser.setContentHandler(h);
						parser.parse(new InputSource(new ByteArrayInputStream(response.getContent()
								.getBytes())));

						return h.getDetails();
					} catch (Exception e) {
						ActivityUtils.logError(e);
					}
				}
			}

			Log.e("Lexicomp", "Got error code " + response.getCode() + " from server.");
			if (response.getCode() == 403) {
				mAccountManager.removeRegisteredData();
				mAccountManager.updateRegisteredProductList(new HashMap<String, Date>());
				throw new DeviceNotRegisteredException(response.getContent());
			}
			return null;
		} catch (HttpException e) {
			ActivityUtils.logError(e);
			return null;
		} finally {
			IOUtils.closeQuietly(response);
		}
	}

	/*****************************
	 * 
	 * 
	 * Field content retrieval
	 * 
	 * withForm adds the form for changing the selected plans; without it
	 * the content is wrapped as a monograph field.
	 * 
	 *****************************/
	public String getDrugPlanFieldContent(int productMonographId, boolean withForm)
			throws DeviceNotRegisteredException {
		// Returns HTML in every non-throwing case. withForm true gives a bare div with a "change
		// plans" form. withForm false wraps the markup with drugPlanMonographFieldHtmlContent,
		// whose first argument is true when plans are selected.
		HttpStringResponse response = null;
		// With no plans selected, no request is sent and only the setup button or an empty field
		// is returned.
		if (mSelectedDrugPlans.size() == 0) {
			if (withForm)
				return "<div>"
						+ "<form method=\"link\" action=\"drugplans:setup\">"
						+ "<input type=\"submit\" value=\""
						+ mApplication.getResources().getString(
						R.string.drug_plans_change_plans_button_text) + "\"></input>"
						+ "</form>" + "</div>";
			else
				return LexiMonographFieldKt.drugPlanMonographFieldHtmlContent(false, "");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(mApplication.getUpdateServerHostName());
		sb.append("/rest-webapp/rest/drugPlans/retrieveContentForPlansAndGenericId?");
		try {
			String deviceId = URLEncoder.encode(mAccountManager.getDeviceId(),"UTF-8");
			// This query has no leading "&", so the URL ends in "?device=...".
			sb.append("device=").append(deviceId);

		} catch (UnsupportedEncodingException e1) {
			sb.append("device=").append(mAccountManager.getDeviceId());
		}

		/*
		 * Sample post data:
		 * <drugPlanList globalId="96">
		 * 		<plans planTypeId="277" planId="10412079" /> 
		 * 		<plans planTypeId="283" planId="10012715" />
		 * </drugPlanList>
		 */
		StringBuilder postData = new StringBuilder();
		postData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		// For example, monograph id 96 with two selected plans produces the document shown in the
		// sample above: one plans element per selection, carrying only type id and plan id, with
		// no names.
		postData.append("<drugPlanList globalId=\"" + productMonographId + "\">");
		for (InsurancePlan selectedPlan : mSelectedDrugPlans) {
			postData.append("<plans planTypeId=\""
					+ selectedPlan.getPlanTypeId() + "\" planId=\""
					+ selectedPlan.getId() + "\"/>");
		}
		postData.append("</drugPlanList>");

		List<DrugPlanResult> results = null;
		try {
			// The XML is sent as the POST body through postXML. The reply is still requested as
			// XML.
			response = new HttpRequest().addHeader("Accept", "application/xml").url(sb)
					.postXML(postData).toStringResponse();
			// Parse failures are not caught here; they fall through to the SAXException and
			// IOException handlers below, leaving results null.
			if (200 == response.getCode()) {
				XMLReader parser = null;
				SAXParserFactory factory = SAXParserFactory.newInstance();
				parser = factory.newSAXParser().getXMLReader();
				disableExternalEntities(parser);

				DrugPlanFieldHandler h = new DrugPlanFieldHandler(mContext);
				parser.setContentHandler(h);
				parser.parse(new InputSource(new ByteArrayInputStream(response.getContent()
						.getBytes())));

				results = h.getResult();
			} else {

				if (response.getCode() == 403) {
					mAccountManager.removeRegisteredData();
					mAccountManager.updateRegisteredProductList(new HashMap<String, Date>());
					// Unlike the other 403 paths in this class, the exception carries no server
					// content.
					throw new DeviceNotRegisteredException(null);
				} else if (406 == response.getCode()) {
					// A 406 reply returns only the no-subscription paragraph. No form is added and
					// no field wrapping is done, whatever withForm is.
					return "<p style=\"color:#cc0000\">"
							+ mApplication.getResources().getString(
							R.string.drug_plans_no_subscription_text) + "</p>";
				}
				
				// Any other non-200 code gives the error text, either under the setup form or
				// inside a field marked as having plans.
				return withForm ? "<div>"
							+ "<FORM METHOD=\"LINK\" ACTION=\"drugplans:setup\">"
							+ "<input type=\"submit\" value=\""
							+ mApplication.getResources().getString(
									R.string.drug_plans_change_plans_button_text) + "\"></input>"
							+ "</FORM>"
							+ "<p style=\"color:#cc0000;\">"
							+ mApplication.getResources().getString(
									R.string.drug_plans_error_loading_text)
							+ "</p></div>"
						:
						LexiMonographFieldKt.drugPlanMonographFieldHtmlContent(
							true,
							"<p style=\"color:#cc0000;\">"
							+ mApplication.getResources().getString(
							R.string.drug_plans_error_loading_text) +
							"</p></div>");
			}
		} catch (HttpException e) {
			// Each of these failures is only logged. results stays null, so the rendering below
			// shows the loading error text.
			ActivityUtils.logError(e);
		} catch (IOException e) {
			ActivityUtils.logError(e);
		} catch (ParserConfigurationException e) {
			ActivityUtils.logError(e);
		} catch (SAXException e) {
			ActivityUtils.logError(e);
		} finally {
			IOUtils.closeQuietly(response);
		}

		// Adds the plan name and plan type id to the results.
		if (results != null) {
			for (DrugPlanResult result : results) {
				for (InsurancePlan plan : mSelectedDrugPlans) {
					if (plan.getId() == result.getPlanId()) {
						result.setPlanName(plan.getName());
						result.setPlanTypeId(plan.getPlanTypeId());
						break;
					}
				}
			}
		}

		String html = "";
		// The button label depends on whether any plans are selected.
		if (results != null && withForm) {
			html += "<div><FORM METHOD=\"LINK\" ACTION=\"drugplans:setup\">"
					+ "<input type=\"submit\" value=\""
					+ (mSelectedDrugPlans.size() > 0 ? mApplication.getResources().getString(
							R.string.drug_plans_change_plans_button_text)
							: mApplication.getResources().getString(
									R.string.drug_plans_change_plans_text)) + "\"></input></FORM></div>";
		}
		// Each result's HTML is appended in the order the handler returned the results.
		if (results != null && results.size() > 0) {
			for (DrugPlanResult result : results) {
				html += result.getHTML();
			}
		} else {
			// A null result list, from a failed request or parse, shows the loading error. An
			// empty list from a good reply shows the no-plan-information text instead.
			if (mSelectedDrugPlans.size() > 0) {
				if (results == null)
					html += "<div><p style=\"color:#cc0000;\">"
							+ mApplication.getResources().getString(
									R.string.drug_plans_error_loading_text) + "</p></div>";
				else
					html += "<p>"
							+ mApplication.getResources().getString(
									R.string.dpc_no_plan_info_text) + "</p>";
			}
		}
		// Without the form, the HTML built above is wrapped as a monograph field.
		return withForm ? html :
				LexiMonographFieldKt.drugPlanMonographFieldHtmlContent(
						mSelectedDrugPlans.size() > 0 ? true : false,
						html);
	}

	/*****************************
	 * 
	 * 
	 * Therapeutic alternatives
	 * 
	 * 
	 *****************************/
	public List<DrugPlanBrandNameHit> getDrugPlanTherapeuticContent(String dosageRouteId,
			Database database, int cliniMaster, int version, String search)
			throws DeviceNotRegisteredException {
		// Returns brand name hits from the therapeutic alternative service. Null and 403 are
		// handled as in the other fetch methods.
		HttpStringResponse response = null;

		StringBuilder sb = new StringBuilder();
		sb.append(mApplication.getUpdateServerHostName());
		sb.append("/rest-webapp/rest/drugPlans/retreiveTherapeuticAlternative/");
		sb.append(dosageRouteId).append("/");
		// The path carries the database's product code, then cliniMaster and version. For example,
		// "R1", code X, 5 and 2 give ".../R1/X/5/2?className=...".
		sb.append(database.getProductCode()).append("/");
		sb.append(cliniMaster).append("/");
		sb.append(version).append("?");
		try {
			// The search text is sent as the className parameter. A null search makes
			// URLEncoder.encode throw a NullPointerException before any request is sent.
			String searchTerm = URLEncoder.encode(search,"UTF-8");
			sb.append("className=").append(searchTerm);
		} catch (UnsupportedEncodingException e1) {
			sb.append("className=").append(search);
		}
		try {
			String deviceId = URLEncoder.encode(mAccountManager.getDeviceId(),"UTF-8");
			sb.append("&device=").append(deviceId);

		} catch (UnsupportedEncodingException e1) {
			sb.append("&device=").append(mAccountManager.getDeviceId());
		}

		try {
			response = new HttpRequest().url(sb).addHeader("Accept", "application/xml")
					.toStringResponse();
			if (response.getCode() == 200) {
				if (response != null
						&& response.equals("") == false) {
					try {
						XMLReader parser = null;
						SAXParserFactory factory = SAXParserFactory.newInstance();
						parser = factory.newSAXParser().getXMLReader();
						disableExternalEntities(parser);

						DrugPlanCategoryHandler h = new DrugPlanCategoryHandler();
						parser.setContentHandler(h);
						parser.parse(new InputSource(new ByteArrayInputStream(response.getContent()
								.getBytes())));

						// The hits come from DrugPlanCategoryHandler, a different handler from the
						// ones used for states, types and plans.
						return h.getHits();
					} catch (Exception e) {
						ActivityUtils.logError(e);
					}
				}
			}

			Log.e("Lexicomp", "Got error code " + response.getCode() + " from server.");
			if (response.getCode() == 403) {
				mAccountManager.removeRegisteredData();
				mAccountManager.updateRegisteredProductList(new HashMap<String, Date>());
				throw new DeviceNotRegisteredException(response.getContent());
			}
			return null;
		} catch (HttpException e) {
			ActivityUtils.logError(e);
			return null;
		} finally {
			IOUtils.closeQuietly(response);
		}

	}
}
