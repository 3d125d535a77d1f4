// Stand-in for the maker's nama.common library (not served): OutputFormat.
package com.alrito.common.constants;

public enum OutputFormat {
	PDF, HTML
}
