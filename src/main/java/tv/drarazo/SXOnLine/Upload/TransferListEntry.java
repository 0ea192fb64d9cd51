/*
 * Describes one upload entry: its title, file name, local path, files to send and progress. It is
 * Serializable, so an entry can be written out and restored along with its file list.
 */
package tv.drarazo.SXOnLine.Upload;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class TransferListEntry implements Serializable{

	private static final long serialVersionUID = -4676306696028334450L;
	public  String			title;
	public  String			fileName;
	public  String 			unique;
	public  ArrayList<File> uploadList;
	public  String 			specialId;
	public  String 			localPath;
	/**
	 * Most fields are public and can be set directly as well as through the accessors; SndId
	 * starts as "4" and m_nPrivateflag as 0 unless changed.
	 */
	public  String			SndId="4";
	public  int  m_nPrivateflag = 0;
	private int m_nProgress = 0;
	public TransferListEntry(){
		// Created here so the list is non-null on a new entry, though the public field can still
		// be reassigned.
		uploadList = new ArrayList<File>();
	}
	
	public void setPrivateFlag(int flag){
		m_nPrivateflag = flag;
	}
	
	public int getPrivateFlag(){
		return m_nPrivateflag;
	}
	public String getUnique() {
		return unique;
	}
	public void setUnique(String unique) {
		this.unique = unique;
	}
	
	public int getProgress(){
		return m_nProgress;
	}
	/**
	 * Stores any int unchanged; no range check applies.
	 */
	public void setProgress(int pro){
		m_nProgress = pro;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setSpecialId(String specailId){
		this.specialId=specailId; 
	}
	public String getSpecialId(){
		return specialId;
	}
	public String getSndId() {
		return SndId;
	}
	public void setSndId(String sndId) {
		SndId = sndId;
	}
	
	
}
