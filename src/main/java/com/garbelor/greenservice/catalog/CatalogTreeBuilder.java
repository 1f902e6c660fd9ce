/*
 * Turns a list of arbitrary items into a linked CatalogNode tree and back into the flat row lists
 * the adapter shows. buildTree reads each item's annotated fields by reflection and links nodes by
 * id and parent key. flatten walks each root's subtree in preorder, so every node is followed by
 * its descendants. visibleNodes keeps roots and nodes whose parent is expanded, refreshing each
 * kept node's icon.
 */
package com.garbelor.greenservice.catalog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.annotation.RuntimeFieldBinding;
import com.garbelor.greenservice.annotation.RuntimeFieldTag;
import com.garbelor.greenservice.annotation.RuntimeFieldFlag;
import com.garbelor.greenservice.annotation.RuntimeFieldLabel;
import com.garbelor.greenservice.annotation.RuntimeFieldKey;
import com.garbelor.greenservice.annotation.RuntimeFieldMarker;
import com.garbelor.greenservice.annotation.RuntimeFieldOption;
import com.garbelor.greenservice.annotation.RuntimeFieldHint;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.SerieListEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 有关树的操作集中在个类里
 */
public class CatalogTreeBuilder {
	/**
	 * 递归收集节点，深度不超过maxDepth的节点收起
	 */
	public static void collectNodes(List<CatalogNode> result, CatalogNode node, int maxDepth, int depth) {
		result.add(node);

		// Depth here starts at 1 for roots, one more than CatalogNode.getDepth, so maxDepth 1
		// collapses only roots and maxDepth 2 also their children; nodes also start collapsed by
		// default.
		if (maxDepth >= depth) {
			node.setExpanded(false);
		}
		if (node.isLeaf()) {
			return;
		}
		for (int i = 0; i < node.getChildren().size(); i++) {
			collectNodes(result, node.getChildren().get(i), maxDepth, depth + 1);
		}
	}

	/**
	 * 获取根节点（第一级）
	 * @param nodes 从0开始的不规则的所有树枝
	 */
	public static List<CatalogNode> getRoots(List<CatalogNode> nodes) {
		List<CatalogNode> rootNodes = new ArrayList<>();
		for (CatalogNode node : nodes) {
			if (node.isRoot()) {
				rootNodes.add(node);
			}
		}
		return rootNodes;
	}

	public static <T> List<CatalogNode> flatten(List<T> list, int maxDepth) throws IllegalAccessException {
		List<CatalogNode> result = new ArrayList<>();
		List<CatalogNode> nodes = buildTree(list);
		List<CatalogNode> roots = getRoots(nodes);
		for (CatalogNode root : roots) {
			collectNodes(result, root, maxDepth, 1);
		}

		return result;
	}

	public static List<CatalogNode> visibleNodes(List<CatalogNode> list) {
		List<CatalogNode> visibles = new ArrayList<>();
		for (CatalogNode node : list) {
			// Only the direct parent is checked. This relies on collapse cascading to descendants,
			// which leaves the parent of any node below a closed ancestor closed as well.
			if (node.isRoot() || node.isParentExpanded()) {
				updateIcon(node);
				visibles.add(node);
			}
		}
		return visibles;
	}

	private static void updateIcon(CatalogNode node){
		// Nodes with children get ic_on when expanded and ic_off when collapsed, and leaves get
		// -1. The id is stored through setSortIndex.
		node.setSortIndex(node.getChildren().size() > 0 && node.isExpanded() ? R.drawable.ic_on
				: node.getChildren().size() > 0 && !node.isExpanded() ? R.drawable.ic_off : -1);
	}

	/**
	 * 获取从0开始的不规则的所有树枝
	 */
	public static <T> List<CatalogNode> buildTree(List<T> dates) throws IllegalAccessException {
		List<CatalogNode> nodes = new ArrayList<>();
		for (T t : dates) {
			Field[] fields = t.getClass().getDeclaredFields();
			// Defaults for items that lack an annotated field: empty keys, null label, order -1.
			String parentKey ="", id="", name=null, extra="";
			int order=-1;
			BookListEntity.BookEntity bookEntity = null;
			SerieListEntity.ChildSerieEntity childSerieEntity = null;
			SerieListEntity.SerieEntity serieEntity = null;
			for (Field f : fields) {
				if (f.getAnnotation(RuntimeFieldFlag.class) != null) {
					f.setAccessible(true);
					// A null value in the flag or key field throws NullPointerException here.
					parentKey = f.get(t).toString();
				}
				if (f.getAnnotation(RuntimeFieldKey.class) != null) {
					f.setAccessible(true);
					id = f.get(t).toString();
				}
				if (f.getAnnotation(RuntimeFieldLabel.class) != null) {
					f.setAccessible(true);
					name = (String) f.get(t);
				}
				if (f.getAnnotation(RuntimeFieldHint.class) != null) {
					f.setAccessible(true);
					extra = (String) f.get(t);
				}
				if (f.getAnnotation(RuntimeFieldBinding.class) != null) {
					f.setAccessible(true);
					// The field must be an int, short, char or byte, otherwise getInt throws
					// IllegalArgumentException.
					order = (int) f.getInt(t);
				}
				if (f.getAnnotation(RuntimeFieldOption.class) != null) {
					f.setAccessible(true);
					serieEntity = (SerieListEntity.SerieEntity) f.get(t);
				}
				if (f.getAnnotation(RuntimeFieldTag.class) != null) {
					f.setAccessible(true);
					bookEntity = (BookListEntity.BookEntity) f.get(t);
				}
				if (f.getAnnotation(RuntimeFieldMarker.class) != null) {
					f.setAccessible(true);
					childSerieEntity = (SerieListEntity.ChildSerieEntity) f.get(t);
				}
				// Stops scanning once all eight values are set. If any field is missing or null,
				// the whole field list is scanned.
				if (!parentKey.equals("") && !id.equals("") && name != null && extra != null && order!=-1 && bookEntity != null && serieEntity!=null && childSerieEntity!=null)
					break;
			}

			CatalogNode node = new CatalogNode(parentKey, id, name,extra,order );
			node.setBook(bookEntity);
			node.setSerie(serieEntity);
			node.setChildSerie(childSerieEntity);
			nodes.add(node);
		}

		// Each pair of nodes is compared once, matching either node's id against the other's
		// parent key, so links are found whatever order the items come in. The cost grows with the
		// square of the item count.
		for (int i = 0; i < nodes.size(); i++) {
			CatalogNode node1 = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++) {
				CatalogNode node2 = nodes.get(j);
				if (node2.getId().equals(node1.getParentKey())) {
					node1.getChildren().add(node2);
					node2.setParent(node1);
				} else if (node2.getParentKey().equals(node1.getId())) {
					node2.getChildren().add(node1);
					node1.setParent(node2);
				}
			}
		}
        
        for(CatalogNode node:nodes){
			updateIcon(node);
        }
		return nodes;
	}

}
