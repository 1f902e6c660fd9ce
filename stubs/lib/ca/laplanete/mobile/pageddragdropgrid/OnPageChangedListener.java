/*
 * Replacement for ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener (paged drag-and-drop grid library
 * that is not served at the API the code calls): told the page a PagedDragDropGrid has come to rest on.
 */
package ca.laplanete.mobile.pageddragdropgrid;

public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
