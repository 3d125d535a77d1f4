// Stand-in for the maker's nama.common library (not served): Language.
package com.alrito.common.constants;

public enum Language {
	Arabic, English
}
