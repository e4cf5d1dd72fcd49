/*
 * Holds a diagram picture's display name next to its file name, both plain strings set
 * independently; neither is checked against the other.
 */
package com.alnora.etl.dao;

public class DataModelDiagramPicture {
	
	private String diagramPictureName;
	private String diagramPictureFilename;
	
	public void setDiagramPictureName(String diagramPictureName) {
		this.diagramPictureName = diagramPictureName;
	}
	
	public void setDiagramPictureFilename(String diagramPictureFilename) {
		this.diagramPictureFilename = diagramPictureFilename;
	}
}
