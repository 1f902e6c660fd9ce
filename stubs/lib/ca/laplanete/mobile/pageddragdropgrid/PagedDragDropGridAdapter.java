/*
 * Replacement for ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter (paged drag-and-drop grid library
 * that is not served at the API the code calls): what a PagedDragDropGrid asks of its data, under the names the
 * app's adapters implement. The grid builds each page of rowCount x columnCount cells from view(page, index),
 * tells items apart by getItemAt, and reports a drop through swapItems / moveItemToPreviousPage /
 * moveItemToNextPage. The remaining members are part of the adapters' contract and not used by this grid (it has
 * no remove drop zone and no zoom animation).
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

	/** deleteDropZoneLocation(): the remove drop zone sits at the bottom */
	int BOTTOM = 2;

	int pageCount();

	int itemCountInPage(int page);

	View view(int page, int index);

	int rowCount();

	int columnCount();

	void printLayout();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	/** width of the page in pixels; 0 = the grid's width */
	int getPageWidth(int page);

	Object getItemAt(int page, int index);

	boolean disableZoomAnimationsOnChangePage();
}
