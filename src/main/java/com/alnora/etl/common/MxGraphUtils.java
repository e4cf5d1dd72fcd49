package com.alnora.etl.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * The objects of a job workflow, as the workflow graph shows them.
 */
public class MxGraphUtils {

	private String strLogProperties;
	private HashMap<String, String> mapConnection;
	private String strUserName;
	private String strHomeDir;
	private boolean blnServer;
	private Logger logger = new Logger();

	public MxGraphUtils(String strLogProperties, HashMap<String, String> mapConnection, String strUserName, String strHomeDir, boolean blnServer) {
		this.strLogProperties = strLogProperties;
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.strHomeDir = strHomeDir;
		this.blnServer = blnServer;
	}

	/**
	 * The jobs of the workflow map mapJobParameter (as JiangUtilsV2.getJobMapWithDepedency gives
	 * it) that are in job group strJobGroupId and chained to job strJobId through jobs of that
	 * group, the job itself first: job id -> JOB_ID, JOB_NAME, JOB_TYPE, JOB_GROUP, JOB_GROUP_ID.
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, HashMap<String, String>> getWorkflowObjectList(String strJobId, String strJobGroupId, LinkedHashMap<String, HashMap<String, Object>> mapJobParameter) {
		LinkedHashMap<String, HashMap<String, String>> mapObjects = new LinkedHashMap<String, HashMap<String, String>>();
		LinkedList<String> lstPending = new LinkedList<String>();
		lstPending.add(strJobId);
		while (!lstPending.isEmpty()) {
			String strJobIdTmp = lstPending.removeFirst();
			HashMap<String, Object> mapJob = mapJobParameter.get(strJobIdTmp);
			if (mapObjects.containsKey(strJobIdTmp) || mapJob == null || !String.valueOf(mapJob.get("JOB_GROUP_ID")).equals(strJobGroupId)) {
				continue;
			}
			HashMap<String, String> mapObject = new HashMap<String, String>();
			for (String strKey : new String[] {"JOB_ID", "JOB_NAME", "JOB_TYPE", "JOB_GROUP", "JOB_GROUP_ID"}) {
				mapObject.put(strKey, mapJob.get(strKey) == null ? "" : String.valueOf(mapJob.get(strKey)));
			}
			mapObjects.put(strJobIdTmp, mapObject);
			for (String strKey : new String[] {"DEPENDENCY", "JOB_CHECK_DEPENDENCY", "DEPENDENT"}) {
				if (mapJob.get(strKey) != null) {
					lstPending.addAll(new ArrayList<String>(((HashMap<String, String>) mapJob.get(strKey)).keySet()));
				}
			}
		}
		logger.debug(new StringBuilder("[MxGraphUtils][getWorkflowObjectList] Job ").append(strJobId).append(" - ").append(mapObjects.size()).append(" object(s).").toString());
		return mapObjects;
	}
}
