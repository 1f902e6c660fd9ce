/*
 * Builds the download manager's series tree with CatalogTreeBuilder.flatten and reads back which
 * nodes visibleNodes shows as expansion changes. The flat list keeps each series followed by its
 * child series, and a child series whose parent is unknown is kept as a top-level node. It also
 * checks the depth of nodes added by hand and that collapsing a series collapses its child series
 * too.
 */
package com.garbelor.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garbelor.greenservice.catalog.CatalogNode;
import com.garbelor.greenservice.catalog.CatalogTreeBuilder;
import com.garbelor.greenservice.model.SerieSelection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download manager's series tree: series are roots, each child series hangs under the series it names. */
public class CatalogTreeTest {

	private static List<String> names(List<CatalogNode> nodes) {
		List<String> names = new ArrayList<String>();
		for (CatalogNode node : nodes) {
			names.add(node.getName());
		}
		return names;
	}

	@Test
	public void childSeriesHangUnderTheirSeriesAndCollapsingCascades() throws Exception {
		// as the download manager lists them: series (parent "0") first, then child series (parent = series id);
		// here one child series comes first and one names no known series
		List<SerieSelection> items = Arrays.asList(
				new SerieSelection("C2", "S1", "柜机", "", 1),
				new SerieSelection("S1", "0", "家用空调", "", 2),
				new SerieSelection("S2", "0", "多联机", "", 1),
				new SerieSelection("C1", "S1", "分体挂机", "", 3),
				new SerieSelection("C9", "S9", "无主子系列", "", 0));
		// The flat result here is 家用空调, 柜机, 分体挂机, 多联机, 无主子系列: children follow their series in
		// input order, and the orphan goes last.
		List<CatalogNode> all = CatalogTreeBuilder.flatten(items, 2);
		assertEquals(Arrays.asList("家用空调", "多联机", "无主子系列"), names(CatalogTreeBuilder.visibleNodes(all)));
		CatalogNode series = all.get(0);
		series.setExpanded(true);
		assertEquals(Arrays.asList("家用空调", "柜机", "分体挂机", "多联机", "无主子系列"), names(CatalogTreeBuilder.visibleNodes(all)));
		// Index 2 of the flat list is 分体挂机 (C1), the second child of 家用空调.
		CatalogNode child = all.get(2);
		assertEquals(1, child.getDepth());

		// a book hung under a child series on tap, as the download manager does
		CatalogNode book = new CatalogNode("B1", "C1", "维修手册", "1024", 0);
		book.setParent(child);
		child.getChildren().add(book);
		// The book must go into the flat list right after its child series, as well as into that
		// node's children, to show in that place.
		all.add(all.indexOf(child) + 1, book);
		child.setExpanded(true);
		// Depth counts parent links: series 0, child series 1, book 2.
		assertEquals(2, book.getDepth());
		assertEquals(Arrays.asList("家用空调", "柜机", "分体挂机", "维修手册", "多联机", "无主子系列"),
				names(CatalogTreeBuilder.visibleNodes(all)));

		series.setExpanded(false);
		assertFalse(child.isExpanded());
		series.setExpanded(true);
		// Opening the series again leaves the child series closed, so the book stays hidden.
		assertEquals(Arrays.asList("家用空调", "柜机", "分体挂机", "多联机", "无主子系列"), names(CatalogTreeBuilder.visibleNodes(all)));
	}
}
