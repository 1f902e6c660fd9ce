/*
 * Replacement for ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter (paged drag-and-drop grid library
 * that is not served at the API the code calls): what a PagedDragDropGrid asks of its data, under the names the
 * app's adapters implement. The grid builds each page of rowCount x columnCount cells from view(page, index),
 * tells items apart by getItemAt, and reports a drop through swapItems / moveItemToPreviousPage /
 * moveItemToNextPage. disableZoomAnimationsOnChangePage is part of the adapters' contract and not used by this grid
 * (it has no zoom animation).
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

	int pageCount();

	int itemCountInPage(int page);

	View view(int page, int index);

	int rowCount();

	int columnCount();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	/** width of the page in pixels; 0 = the grid's width */
	int getPageWidth(int page);

	Object getItemAt(int page, int index);

	boolean disableZoomAnimationsOnChangePage();
}
