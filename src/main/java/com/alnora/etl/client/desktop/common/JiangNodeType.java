package com.alnora.etl.client.desktop.common;

/**
 * Kind of a node of the object menu (fixed folders, objects of each type, error node).
 */
public enum JiangNodeType {
	root, leaf, failed, folder,
	folderJob, folderJobGroup, folderConnection, folderETL, folderExport, folderTransmission, folderLoader,
	folderMail, folderTableau, folderGoogleAnalytics, folderSharepoint, folderCleanup, folderSqoop, folderSpark,
	folderBrowser, folderDeploy, folderOSCommand, folderRestAPI,
	job, jobGroup, jobJobGroup, connection, etl, export, transmission, loader, mail, tableau, googleAnalytics,
	sharepoint, cleanup, sqoop, spark, deploy, osCommand, restAPI
}
