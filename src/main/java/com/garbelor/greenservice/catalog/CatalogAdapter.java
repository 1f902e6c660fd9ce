/*
 * Flattens the given items into tree nodes with CatalogTreeBuilder and shows only the visible ones
 * as list rows. Subclasses draw each row in createView. getView then indents the row by depth and
 * wires a click that toggles the node, rebuilds the visible list from allNodes, refreshes the list
 * and then notifies the optional listener. allNodes is built once and keeps every node, while
 * visibleNodes is recomputed after each toggle.
 */
package com.garbelor.greenservice.catalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 目录数的普通的适应器
 */
public abstract class CatalogAdapter<T> extends BaseAdapter {

    protected List<CatalogNode> allNodes;
    protected List<CatalogNode> visibleNodes;
    private List<T> items;
    private OnNodeClickListener listener;
    private int maxDepth;
    private ListView listView;
    protected LayoutInflater inflater;
    protected Activity activity;

    public CatalogAdapter(ListView listView, Activity activity, List<T> items, int maxDepth) throws IllegalAccessException {
        this.activity = activity;
        this.items = items;
        this.maxDepth = maxDepth;
        this.listView = listView;
        // IllegalAccessException comes from the reflective field reads in
        // CatalogTreeBuilder.buildTree.
        this.allNodes = CatalogTreeBuilder.flatten(items, maxDepth);
        this.visibleNodes = CatalogTreeBuilder.visibleNodes(allNodes);
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * 目录项的样式
     */
    public abstract View createView(final CatalogNode node, final int position, View convertView, ViewGroup parent);

    /**
     * 点击后改变open和close
     */
    public void toggleItem(int position) {
        CatalogNode item = visibleNodes.get(position);
        // Leaves do nothing. Collapsing a node also collapses all its descendants, so reopening it
        // shows only its direct children.
        if (item != null && !item.isLeaf()) {
            item.setExpanded(!item.isExpanded());
            visibleNodes = CatalogTreeBuilder.visibleNodes(allNodes);
            notifyDataSetChanged();
        }
    }

    public void setListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CatalogNode node = visibleNodes.get(position);
        View v = createView(node, position, convertView, parent);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only rows after this one, since descendants follow their parent
                // in the flattened order, so position still points at the same node for the
                // listener.
                toggleItem(position);
                if (listener != null) {
                    listener.onNodeClick(visibleNodes.get(position), position);
                }
            }
        });

        //增加左边的间隔
        v.setPadding(node.getDepth() * 50,3 , 3, 3);

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public interface OnNodeClickListener {
        void onNodeClick(CatalogNode node, int position);
    }
}
