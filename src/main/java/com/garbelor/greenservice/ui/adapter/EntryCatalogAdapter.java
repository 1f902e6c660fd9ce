/*
 * Shows a three-level collapsible catalog in a ListView. Each level-1 row holds a footer of
 * level-2 rows, and each level-2 row holds its own level-3 rows. The constructor attaches the
 * adapter and its listeners to the ListView, so creating an instance is enough to show the list.
 * Expansion is stored in each level-1 entity's isOff flag and redrawn through
 * notifyDataSetChanged. Taps that open details store a level-1 or level-2 entity in StorageState,
 * then call EntryDetailLauncher with the catalog, edit flag, catalog name, the tapped entry's id,
 * title and bookId, and its level number.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.EntryCatalogEntity;
import com.garbelor.greenservice.utils.EntryDetailLauncher;
import com.garbelor.greenservice.utils.StorageState;

import java.util.List;

public class EntryCatalogAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private Activity activity;


    private View rootView;


    /**
     * The level-1 entries shown by this adapter instance.
     */
    private List<EntryCatalogEntity.EntryLevel1Entity> entries;

    private EntryCatalogEntity catalog;
    private String catalogName;
    private boolean isEditable;




    /**
     * Binding happens here, so the list may call getCount before the caller does anything else;
     * entries must already be non-null because getCount reads its size directly.
     */
    public EntryCatalogAdapter(ListView listView, Activity activity, View rootView , EntryCatalogEntity catalog, List<EntryCatalogEntity.EntryLevel1Entity> entries, String catalogName, boolean isEditable) {
        this.listView = listView;
        this.activity = activity;
        this.rootView = rootView;
 
        this.catalog = catalog;
        this.entries = entries;
        this.catalogName = catalogName;
        this.isEditable = isEditable;

        this.listView.setAdapter(this);
        this.listView.setOnScrollListener(this);
        this.listView.setOnItemClickListener(this);

    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are reordered or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final EntryCatalogEntity.EntryLevel1Entity entity = (EntryCatalogEntity.EntryLevel1Entity) getItem(position);

        // convertView is ignored and a fresh row is inflated on every call, so level-2 rows added
        // below never pile up on a reused footer; the cost is a full inflate per bind.
        convertView = View.inflate(activity, R.layout.item_entry_catalog_lst, null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        holder.getTitleView().setText(entity.titleContents);

        // A collapsed entry (isOff true) hides its footer and shows the off icon; the else-if
        // covers every remaining case.
        if (entity.isOff) {
            holder.getLevel1FooterLayout().setVisibility(View.GONE);
            holder.getSwitchView().setBackgroundResource(R.drawable.ic_off);
        } else if (entity.isOff == false) {
            holder.getLevel1FooterLayout().setVisibility(View.VISIBLE);
            holder.getSwitchView().setBackgroundResource(R.drawable.ic_on);
        }

        holder.getLevel1Layout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An entry with no children cannot expand, so a tap opens its detail screen at
                // level 1 instead of toggling.
                if (entity.dataList == null) {
                    StorageState.selectedLevel1Entry = entity;
                    // 跳转传值给详细
                    EntryDetailLauncher launcher = new EntryDetailLauncher();
                    launcher.startEntryDetail(activity, catalog, isEditable, catalogName, entity.id, entity.titleContents, entity.bookId, 1);

                    return;
                }
                // expanding one entry collapses all the others
                if (entity.isOff) {
                    for (EntryCatalogEntity.EntryLevel1Entity item : entries) {
                        item.isOff = true;
                    }
                    // The flag is cleared only after the loop has closed every entry, so exactly
                    // one entry stays open. For example, with three entries and the second tapped,
                    // the flags end as true, false, true.
                    entity.isOff = false;
                    notifyDataSetChanged();
                    if (entity.isOff == false) {
                        // Scrolls so that the newly expanded row sits at the top of the list.
                        listView.setSelection(position);
                    }
                } else if (entity.isOff == false){
                    // Collapses only this entry; the others were already collapsed by the
                    // single-open rule.
                    entity.isOff = !entity.isOff;
                    notifyDataSetChanged();
                }
            }
        });

        // Leaf entries lose the switch icon, because tapping them opens details rather than
        // toggling.
        if (entity.dataList == null) {
            holder.getSwitchView().setVisibility(View.GONE);
        }


        // Children are built even for collapsed rows; only the footer's visibility decides whether
        // they are seen.
        addLevel2Items(holder.getLevel1FooterLayout(), entity);


        return convertView;
    }

    private void addLevel2Items(LinearLayout lytLevelFooter, EntryCatalogEntity.EntryLevel1Entity entity) {

        if (entity.dataList == null) {
            return;
        }


        for (int i = 0; i < entity.dataList.size(); i++) {

            LinearLayout item = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.item_entry_catalog_level_2_lst, null);

            final EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity entity2 = entity.dataList.get(i);

            // The view id is the child index, so ids repeat across different level-1 parents.
            item.setId(i);

            ((TextView) item.findViewById(R.id.tv_title_contents)).setText(entity2.titleContents);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StorageState.selectedLevel2Entry = entity2;
                    // 跳转传值给详细
                    EntryDetailLauncher launcher = new EntryDetailLauncher();
                    launcher.startEntryDetail(activity, catalog, isEditable, catalogName, entity2.id, entity2.titleContents, entity2.bookId, 2);

                }
            });

            addLevel3Items(item, entity2);

            // Inserting at index i keeps the rows in the same order as dataList.
            lytLevelFooter.addView(item, i);
        }
    }


    private void addLevel3Items(LinearLayout lytLevelFooter, EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity entity) {

        if (entity.dataList == null) {
            return;
        }


        for (int i = 0; i < entity.dataList.size(); i++) {

            LinearLayout item = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.item_entry_catalog_level_3_lst, null);

            final EntryCatalogEntity.EntryLevel1Entity.EntryLevel2Entity.EntryLevel3Entity entry3 = entity.dataList.get(i);

            item.setId(i);

            ((TextView) item.findViewById(R.id.tv_title_contents)).setText(entry3.titleContents);


            // Level-3 rows go into the lyt_level_2_footer inside the level-2 row passed in, not
            // into the level-1 footer. The lookup repeats on every pass but finds the same
            // container.
            LinearLayout lyt_level_2_footer = (LinearLayout) lytLevelFooter.findViewById(R.id.lyt_level_2_footer);
            // 跳转传值给详细
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A level-3 tap stores its parent level-2 entity in StorageState, while the
                    // launcher receives the level-3 entry's own id, title and bookId with level 3.
                    StorageState.selectedLevel2Entry = entity;
                    EntryDetailLauncher launcher = new EntryDetailLauncher();
                    launcher.startEntryDetail(activity, catalog, isEditable, catalogName, entry3.id, entry3.titleContents, entry3.bookId, 3);

                }
            });


            lyt_level_2_footer.addView(item, i);
        }


    }


    /**
     * Looks up each child view on first access and caches it. Because getView builds a new holder
     * for every row, the cache only saves repeated lookups within a single bind.
     */
    class ViewHolder {
        private View itemView;
        private TextView titleView;
        private ImageView switchView;
        private LinearLayout level1FooterLayout;
        private FrameLayout level1Layout;

        public ViewHolder (View view) {
            itemView = view;
        }

        public FrameLayout getLevel1Layout() {
            if (level1Layout == null) {
                level1Layout = (FrameLayout)
                        itemView.findViewById(R.id.lyt_level_1);
            }
            return level1Layout;
        }

        public LinearLayout getLevel1FooterLayout() {
            if (level1FooterLayout == null) {
                level1FooterLayout = (LinearLayout)
                        itemView.findViewById(R.id.lyt_level_1_footer);
            }
            return level1FooterLayout;
        }

        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) itemView.findViewById(R.id.tv_title_contents);
            }
            return titleView;
        }

        public ImageView getSwitchView() {
            if (switchView == null) {
                switchView = (ImageView) itemView.findViewById(R.id.iv_switch);
            }
            return switchView;
        }
    }

}
