/*
 * One node of the catalog tree. It carries the values read from an annotated item (keys, label,
 * hint, order and the attached book and series entities) plus its parent link, child list and
 * expanded flag. CatalogTreeBuilder fills and links nodes, and the adapter reads depth and
 * expansion to lay out rows.
 */
package com.garbelor.greenservice.catalog;

import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.SerieListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录树的类
 */
public class CatalogNode {
	private String parentKey;
	private String id = "0";
	private String name;
	/**
	 * Holds the drawable id chosen by CatalogTreeBuilder.updateIcon, or -1 for a leaf.
	 */
	private int sortIndex;
	private String extra;
	private int order = -1;
	private BookListEntity.BookEntity bookEntity;
	private SerieListEntity.ChildSerieEntity childSerieEntity;
	private SerieListEntity.SerieEntity serieEntity;

	private CatalogNode parent;

	private boolean expanded = false;
	private List<CatalogNode> children = new ArrayList<>();

	public CatalogNode() {

	}

	public CatalogNode(String parentKey,String id,String name,String extra,int order) {

	    this.parentKey=parentKey;
	    this.id=id;
	    this.name=name;
	    this.extra=extra;
	    this.order=order;
	}

	public void setSortIndex(int sortIndex) {
	    this.sortIndex = sortIndex;
	}
	
	public String getParentKey(){
		return parentKey;
	}

	public int getDepth() {
		// Counts parent links recursively, so roots are 0 and each level adds 1.
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	public void setParent(CatalogNode parent) {
		this.parent = parent;
	}

	public void setBook(BookListEntity.BookEntity bookEntity) {
		this.bookEntity = bookEntity;
	}

	public void setChildSerie(SerieListEntity.ChildSerieEntity childSerieEntity) {
		this.childSerieEntity = childSerieEntity;
	}

	public void setSerie(SerieListEntity.SerieEntity serieEntity) {
		this.serieEntity = serieEntity;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Collapsing cascades to every descendant, but expanding changes only this node, so a
		// reopened branch shows its children collapsed.
		if (!expanded) {
			for (CatalogNode child : children) {
				child.setExpanded(expanded);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Returns the live list; CatalogTreeBuilder adds children through it.
	 */
	public List<CatalogNode> getChildren() {
		return children;
	}

	public String getExtra() {
		return extra;
	}

	public int getOrder() {
		return order;
	}

	public BookListEntity.BookEntity getBook() {
		return bookEntity;
	}

	public SerieListEntity.ChildSerieEntity getChildSerie() {
		return childSerieEntity;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * Roots report false, so visibility checks must test isRoot separately.
	 */
	public boolean isParentExpanded() {
		if (this.parent == null) {
			return false;
		}
		return this.parent.isExpanded();
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}
}
