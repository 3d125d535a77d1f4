// Stand-in for the maker's nama.common library (not served): DBTranslationResp.
package com.alrito.common.constants;

/**
 * One translation row kept in the ERP database: the Arabic and English texts of a message,
 * further keys that translate to the same texts (see MessageTranslatorFromDB) and its order.
 */
public class DBTranslationResp {

	private String arabic;
	private String english;
	private String replacements;
	private int order;

	public DBTranslationResp() {
	}

	public String getArabic() {
		return arabic;
	}

	public void setArabic(String arabic) {
		this.arabic = arabic;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getReplacements() {
		return replacements;
	}

	public void setReplacements(String replacements) {
		this.replacements = replacements;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
