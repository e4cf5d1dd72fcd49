/*
 * Reads and writes SharePoint lists and folders over two transports: a SOAP Lists port for
 * on-premises sites and a REST client for SharePoint 365. Both are built by the two auth factories
 * and then passed into every other method, since the class keeps no state. Both item readers
 * flatten their response into one tabular shape through result. They choose the header first
 * (given columns, view fields, or fields seen in the data) and then fill each row in header order.
 * The 365 reader also follows OData nextLink pages and can append an attachment-URL column; the
 * write methods hand a JSON body or file bytes to the client.
 */
package com.alnora.etl.common;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.schemas.sharepoint.soap.ListsSoap;
import com.panxoloto.sharepoint.rest.PLGSharepointClient;

/**
 * SharePoint lists and folders: on-premises through the Lists web service (ListsSoap), SharePoint
 * 365 through its REST API (PLGSharepointClient). List items come back as a LinkedHashMap with
 * "HEADER" (Vector of column names) and "DATA" (Vector of rows, each a Vector of values).
 */
public class SharePointUtils {

	public SharePointUtils() {
	}

	/** A REST client of the site: with a token it authenticates with it, else with user and secret. */
	public PLGSharepointClient sharePointAuth365(String _strUser, String _strSecret, String _strSiteURL, String _strToken,
			HashMap<String, String> _mapConnection, String _strUserName) throws Exception {
		return new PLGSharepointClient(_strUser, _strSecret, _strSiteURL, _strToken);
	}

	public ListsSoap sharePointListsAuth(String _strUser, String _strPassword, String _strURL) throws Exception {
		return new ListsSoap(_strURL, _strUser, _strPassword);
	}

	/**
	 * The rows of the list through GetListItems. Without _lstColumns every field the rows carry is
	 * a column (in the order first seen).
	 */
	public Object displaySharePointListItems(ListsSoap _port, String _strListName, String _strRowLimit, ArrayList<String> _lstColumns,
			String _strViewName, String _strQuery, String _strViewFields, String _strQueryOptions, String _strWebID, boolean _blnSimulate) throws Exception {
		// In simulate mode the row limit passed to GetListItems is "100", whatever _strRowLimit
		// holds.
		Element listItems = _port.getListItems(_strListName, _strViewName, _strQuery, _strViewFields, _blnSimulate ? "100" : _strRowLimit, _strQueryOptions, _strWebID);
		ArrayList<LinkedHashMap<String, String>> lstRows = new ArrayList<LinkedHashMap<String, String>>();
		collectRows(listItems, lstRows);
		Vector<Object> vctHeader = new Vector<Object>();
		// Given columns fix both the header and its order; fields outside them are dropped, and a
		// column a row lacks yields null.
		if (_lstColumns != null && !_lstColumns.isEmpty()) {
			vctHeader.addAll(_lstColumns);
		} else {
			for (LinkedHashMap<String, String> row : lstRows) {
				for (String strKey : row.keySet()) {
					// The header keeps the order of first appearance across rows: rows {Title, ID}
					// and {ID, Modified} give Title, ID, Modified.
					if (!vctHeader.contains(strKey)) {
						vctHeader.add(strKey);
					}
				}
			}
		}
		Vector<Object> vctData = new Vector<Object>();
		for (LinkedHashMap<String, String> row : lstRows) {
			Vector<Object> vctRow = new Vector<Object>();
			for (Object column : vctHeader) {
				// Cells follow header order, so every row has the same width as the header.
				vctRow.add(row.get(column.toString()));
			}
			vctData.add(vctRow);
		}
		return result(vctHeader, vctData);
	}

	/** z:row elements: each ows_ attribute is a field, its name decoded (_x0020_ is a space). */
	private static void collectRows(Node _node, ArrayList<LinkedHashMap<String, String>> _lstRows) {
		// Walks only direct children but recurses into every non-row element, so z:row elements
		// are found however deep the rs:data wrapper nests them.
		for (Node n = _node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			// Matching on the local name ignores whatever prefix the z namespace is bound to.
			if ("row".equals(n.getLocalName())) {
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				NamedNodeMap attributes = n.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					String strName = attributes.item(i).getNodeName();
					// Only ows_-prefixed attributes are fields; the prefix is stripped before
					// decoding the name.
					if (strName.startsWith("ows_")) {
						row.put(decodeFieldName(strName.substring(4)), attributes.item(i).getNodeValue());
					}
				}
				_lstRows.add(row);
			} else {
				collectRows(n, _lstRows);
			}
		}
	}

	private static String decodeFieldName(String _strName) {
		StringBuilder sb = new StringBuilder();
		// Each _xHHHH_ becomes the character with that hex code, so First_x0020_Name becomes First
		// Name. quoteReplacement is needed because a decoded $ or \ would otherwise be read as a
		// group reference.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(_strName);
		while (m.find()) {
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The items of the list through REST: the columns given, else the fields of the view, else
	 * every field of the items; _strFilter is an OData $filter. With _blnAttachmentLinks a last
	 * column ATTACHMENTS holds the URLs of the item's attachments separated by ";".
	 */
	public Object displaySharePointListItems365(PLGSharepointClient _wrapper, String _strListName, String _strViewName, ArrayList<String> _lstColumns,
			boolean _blnSimulate, String _strRowLimit, String _strFilter, boolean _blnAttachmentLinks) throws Exception {
		Vector<Object> vctHeader = new Vector<Object>();
		// Header priority: explicit columns, then the fields of the named view; otherwise the
		// header is built from the items after fetching.
		if (_lstColumns != null && !_lstColumns.isEmpty()) {
			vctHeader.addAll(_lstColumns);
		} else if (_strViewName != null && !_strViewName.equals("")) {
			for (JsonElement item : _wrapper.getViewFields(_strListName, _strViewName).getAsJsonArray("Items")) {
				vctHeader.add(item.getAsString());
			}
		}
		// Simulate caps at 100, while an empty limit becomes -1, meaning no limit. A non-numeric
		// limit throws NumberFormatException.
		int intRowLimit = _blnSimulate ? 100 : (_strRowLimit == null || _strRowLimit.equals("") ? -1 : Integer.parseInt(_strRowLimit));
		// With no limit, each page asks for 5000 items and paging continues until the server stops
		// sending nextLink.
		StringBuilder sbQuery = new StringBuilder("$top=").append(intRowLimit > 0 ? intRowLimit : 5000);
		if (!vctHeader.isEmpty()) {
			// The selected columns are joined by commas, and ID is added when attachment links
			// need the item id and neither ID nor Id is already selected. The whole list is then
			// encoded.
			sbQuery.append("&$select=").append(encode(String.join(",", vctHeader.stream().map(Object::toString).toArray(String[]::new))
					+ (_blnAttachmentLinks && !vctHeader.contains("ID") && !vctHeader.contains("Id") ? ",ID" : "")));
		}
		if (_strFilter != null && !_strFilter.equals("")) {
			sbQuery.append("&$filter=").append(encode(_strFilter));
		}
		ArrayList<JsonObject> lstItems = new ArrayList<JsonObject>();
		String strQuery = sbQuery.toString();
		// Each pass appends one page. The next request reuses the query of odata.nextLink.
		while (strQuery != null) {
			JsonObject json = _wrapper.getListItems(_strListName, strQuery);
			for (JsonElement item : json.getAsJsonArray("value")) {
				lstItems.add(item.getAsJsonObject());
			}
			String strNext = json.has("odata.nextLink") ? json.get("odata.nextLink").getAsString() : null;
			// Paging stops when there is no nextLink or the collected count reaches the limit.
			// With a limit of 100, a first page of 100 ends the loop. getRawQuery keeps the link's
			// percent-encoding intact.
			strQuery = (strNext == null || (intRowLimit > 0 && lstItems.size() >= intRowLimit)) ? null : URI.create(strNext).getRawQuery();
		}
		// Without columns or a view, the header is every key seen across the items, minus odata.*
		// metadata and @-annotations.
		if (vctHeader.isEmpty()) {
			for (JsonObject item : lstItems) {
				for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
					if (!entry.getKey().startsWith("odata.") && !entry.getKey().startsWith("@") && !vctHeader.contains(entry.getKey())) {
						vctHeader.add(entry.getKey());
					}
				}
			}
		}
		Vector<Object> vctData = new Vector<Object>();
		for (JsonObject item : lstItems) {
			Vector<Object> vctRow = new Vector<Object>();
			for (Object column : vctHeader) {
				JsonElement value = item.get(column.toString());
				// A missing or JSON null value becomes null, a primitive becomes its string form,
				// and an object or array becomes its JSON text.
				vctRow.add(value == null || value.isJsonNull() ? null : (value.isJsonPrimitive() ? value.getAsString() : value.toString()));
			}
			if (_blnAttachmentLinks) {
				StringBuilder sbLinks = new StringBuilder();
				// Links are built from the site's scheme and authority only, because
				// ServerRelativeUrl already starts at the server root.
				URI site = URI.create(_wrapper.getSiteUrl());
				// Reads ID, else Id; when columns are selected, the $select above ensures one of
				// them is present.
				for (JsonElement attachment : _wrapper.getAttachments(_strListName, item.get("ID") == null ? item.get("Id").getAsString() : item.get("ID").getAsString()).getAsJsonArray("value")) {
					sbLinks.append(sbLinks.length() == 0 ? "" : ";").append(site.getScheme()).append("://").append(site.getRawAuthority())
					.append(attachment.getAsJsonObject().get("ServerRelativeUrl").getAsString());
				}
				// An item without attachments gets an empty string, so the row still gains its
				// extra cell.
				vctRow.add(sbLinks.toString());
			}
			vctData.add(vctRow);
		}
		// ATTACHMENTS is added only after the rows are built, so the loop over the header above
		// does not look it up as a field.
		if (_blnAttachmentLinks) {
			vctHeader.add("ATTACHMENTS");
		}
		return result(vctHeader, vctData);
	}

	/** Sets the fields of item _strId; an empty id creates a new item. */
	public void updateListItems365(PLGSharepointClient _wrapper, String _strListName, String _strId, LinkedHashMap<String, String> _mapAttributes) throws Exception {
		// Every value is sent as a JSON string, whatever the column's type.
		JsonObject data = new JsonObject();
		for (Map.Entry<String, String> entry : _mapAttributes.entrySet()) {
			data.addProperty(entry.getKey(), entry.getValue());
		}
		// A null, empty or whitespace-only id creates a new item; otherwise the trimmed id is
		// updated.
		if (_strId == null || _strId.trim().equals("")) {
			_wrapper.createListItem(_strListName, data);
		} else {
			_wrapper.updateListItem(_strListName, _strId.trim(), data);
		}
	}

	public void updateListItemsAttachment365(PLGSharepointClient _wrapper, String _strListName, String _strId, File _file) throws Exception {
		// The whole file is read into memory and uploaded under its own file name.
		_wrapper.uploadAttachment(_strListName, _strId.trim(), _file.getName(), Files.readAllBytes(_file.toPath()));
	}

	public void deleteListItem365(PLGSharepointClient _wrapper, String _strListName, String _strId) throws Exception {
		_wrapper.deleteListItem(_strListName, _strId.trim());
	}

	/** The folder's entries as "name||File" and "name||Folder". */
	public Object displaySharePointFolder365(PLGSharepointClient _wrapper, String _strFolder) throws Exception {
		Vector<String> vctItems = new Vector<String>();
		for (JsonElement item : _wrapper.getFolderFiles(_strFolder).getAsJsonArray("value")) {
			// Files are listed before folders, each tagged after a "||" separator.
			vctItems.add(item.getAsJsonObject().get("Name").getAsString() + "||File");
		}
		for (JsonElement item : _wrapper.getFolderFolders(_strFolder).getAsJsonArray("value")) {
			vctItems.add(item.getAsJsonObject().get("Name").getAsString() + "||Folder");
		}
		return vctItems;
	}

	public boolean deleteSharePointFfile365(PLGSharepointClient _wrapper, String _strFile) throws Exception {
		_wrapper.deleteFile(_strFile);
		// Returns true whenever it returns at all; a failed delete surfaces as an exception from
		// the client.
		return true;
	}

	/** The lists of the site, each with its views: list title -> Vector of view titles. */
	public LinkedHashMap<String, Vector<String>> getSharePointListAndView365(PLGSharepointClient _wrapper) throws Exception {
		LinkedHashMap<String, Vector<String>> mapLists = new LinkedHashMap<String, Vector<String>>();
		// Only titles are requested, and each list then costs one more call to fetch its views.
		for (JsonElement item : _wrapper.getAllLists("$select=Title").getAsJsonArray("value")) {
			String strTitle = item.getAsJsonObject().get("Title").getAsString();
			Vector<String> vctViews = new Vector<String>();
			for (JsonElement view : _wrapper.getListViews(strTitle).getAsJsonArray("value")) {
				vctViews.add(view.getAsJsonObject().get("Title").getAsString());
			}
			mapLists.put(strTitle, vctViews);
		}
		return mapLists;
	}

	/** The lists of the site through GetListCollection (no views). */
	public LinkedHashMap<String, Vector<String>> getSharePointListAndView(ListsSoap _port) throws Exception {
		LinkedHashMap<String, Vector<String>> mapLists = new LinkedHashMap<String, Vector<String>>();
		Element lists = _port.getListCollection();
		// Only direct List children are read, each mapped to an empty vector so the result has the
		// same shape as the 365 version.
		for (Node n = lists.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "List".equals(n.getLocalName())) {
				// Lists sharing a title collapse into one entry, the last one seen.
				mapLists.put(((Element) n).getAttribute("Title"), new Vector<String>());
			}
		}
		return mapLists;
	}

	private static LinkedHashMap<String, Object> result(Vector<Object> _vctHeader, Vector<Object> _vctData) {
		LinkedHashMap<String, Object> mapResult = new LinkedHashMap<String, Object>();
		// Both readers return this shape: HEADER holds the column names and DATA holds rows of the
		// same width.
		mapResult.put("HEADER", _vctHeader);
		mapResult.put("DATA", _vctData);
		return mapResult;
	}

	private static String encode(String _strValue) {
		// URLEncoder uses form encoding, where a space is "+"; swapping to %20 suits OData query
		// strings. A literal plus is already %2B, so it is unaffected.
		return URLEncoder.encode(_strValue, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
