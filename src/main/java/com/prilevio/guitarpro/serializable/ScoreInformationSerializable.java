package com.prilevio.guitarpro.serializable;

import java.io.Serializable;

/**
 * Public class to store information for a score
 */
public class ScoreInformationSerializable implements Serializable{

	private static final long serialVersionUID = -8362968581929091185L;

	/**
	 * Title
	 */
	private String title;
	/**
	 * Artist
	 */
	private String artist;
	/**
	 * Album
	 */
	private String album;
	/**
	 * Copyright
	 */
	private String copyright;
	/**
	 * Tab
	 */
	private String tab;
	/**
	 * Music
	 */
	private String music;
	/**
	 * Words
	 */
	private String words;
	/**
	 * Remarks
	 */
	private String remarks;
	/**
	 * filename
	 */
	private final String filename;


	/**
	 * Arguments are positional and all strings: the seventh, lyric, is stored as words and the
	 * eighth, remmarks, as remarks, so swapping them silently mixes up the fields. Null values are
	 * stored as given.
	 */
	public ScoreInformationSerializable(String title, String artist, String album, String copyright, String tab,
										String music, String lyric, String remmarks, String filename){
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.copyright = copyright;
		this.tab = tab;
		this.music = music;
		this.words = lyric;
		this.remarks = remmarks;
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}
	public String getAlbum() {
		return album;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getTab() {
		return tab;
	}

	public String getMusic() {
		return music;
	}

	public String getWords() {
		return words;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getFilename() {
		return filename;
	}


	public void setTitle(String s){
		this.title = s;
	}

	public void setArtist(String s){
		this.artist = s;
	}

	public void setAlbum(String s){
		this.album = s;
	}

	public void setCopyright(String s){
		this.copyright = s;
	}

	public void setTab(String s){
		this.tab = s;
	}

	public void setMusic(String s){
		this.music = s;
	}
	public void setWords(String s){
		this.words = s;
	}
	public void setRemarks(String s){
		this.remarks = s;
	}

	/**
	 * Returns the stream version constant; changing that constant makes previously serialized
	 * instances fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
