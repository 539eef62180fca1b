/* greenDAO entity mapped to table NOTE, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

/**
 * Entity mapped to table NOTE.
 */
public class Note {

	private Long id;
	private String text;

	public Note() {
	}

	public Note(Long id, String text) {
		this.id = id;
		this.text = text;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
