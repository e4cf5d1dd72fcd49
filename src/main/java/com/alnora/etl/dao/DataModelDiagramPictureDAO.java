/*
 * Scans the clipart stencil folder under the web app home directory for picture files and returns
 * them as a JSON array of DataModelDiagramPicture entries. The constructor and
 * getAvailablePicturesJSON both read homeDir from the connection map, so that key must be present
 * before either runs.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class DataModelDiagramPictureDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	public DataModelDiagramPictureDAO(HashMap<String, String> mapConnection) {
		super();
		this.mapConnection = mapConnection;
		// A null mapConnection throws NullPointerException here, because get is called on it
		// directly.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}

	public String getAvailablePicturesJSON(LinkedHashMap mapJsonObj) {
		LinkedList<DataModelDiagramPicture> lstDataModelDiagramPicture = new LinkedList<DataModelDiagramPicture>();
		try {
			File homeWebApp = new File(mapConnection.get("homeDir") + "/webapp/");
			File dir = new File(homeWebApp.getCanonicalPath() + "/jetl/mxgraph/grapheditor/www/stencils/clipart/");
			System.out.println("Getting all files in " + dir.getCanonicalPath() + " including those in subdirectories");

			// These are matched as file-name suffixes, and the search goes through every
			// subdirectory.
			String[] extensions = StringUtils.splitByWholeSeparator("jpg,jpeg,png,gif", ",");
			boolean blnRecursive = true;
			List<File> lstFiles = (List<File>) FileUtils.listFiles(dir, extensions, blnRecursive);

			for (File fileTmp : lstFiles) {
				DataModelDiagramPicture diagramPicture = new DataModelDiagramPicture();
				diagramPicture.setDiagramPictureName(fileTmp.getName().replace("_128x128", ""));
				// path relative to the webapp folder, with forward slashes
				diagramPicture.setDiagramPictureFilename(
						fileTmp.getCanonicalPath().replace(homeWebApp.getCanonicalPath(), "").replace("\\", "/"));
				lstDataModelDiagramPicture.add(diagramPicture);
			}

		} catch (Exception ex) {
			// Failures are only logged, and the list gathered so far is still serialized. The
			// caller therefore gets [] or a partial list rather than an error.
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstDataModelDiagramPicture);
		return strReturn;
	}

}
