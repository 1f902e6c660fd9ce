/*
 * Binds a catalog of depth 0, 1 and 2 nodes to ListView rows, and drives each depth-2 book row's
 * download, cancel, update, delete and analysis controls from the book's bookZipState string.
 * createView styles a row by node depth. For book rows it also records the row position in the
 * book, picks which controls show for the state, fills progress and wires the click handlers. A
 * click changes the book's state and either writes it through LibraryDao at once or queues it in
 * downloadlist or bookStateList, depending on the networkConnected flag. StateReceiver sets that
 * flag from a broadcast and starts SyncThread to write the queued books, while refreshBookItem
 * repaints a single row by its stored position.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.catalog.CatalogAdapter;
import com.garbelor.greenservice.catalog.CatalogNode;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.LogUtils;
import cn.zalrorix.reader.network.DownloadLauncher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must be a DownloadManagerActivityV2 whenever a cancel or analysis click
 * happens, because those handlers cast it to reach the downloader connection.
 */
public class ThreeLevelBookAdapter<T> extends CatalogAdapter<T>{
	private Activity activity;
	private ListView listView;
	private int treeLevel;
	/**
	 * When true, click handlers write book changes to the database right away; when false, they
	 * queue them for SyncThread. It is set from BookStateStore.isBookDownloadFinished on download,
	 * update and delete clicks, and from the broadcast's "state" extra.
	 */
	private boolean networkConnected=false;
	private StateReceiver downloadReceiver;
	public List<T> items;
	/**
	 * Books whose doWhatClick value still has to be written by SyncThread, filled by download and
	 * update clicks while networkConnected is false.
	 */
	List<BookEntity> downloadlist;
	/**
	 * Books whose bookZipState still has to be written by SyncThread, filled by delete, cancel and
	 * analysis clicks while networkConnected is false.
	 */
	List<BookEntity> bookStateList;
	public ThreeLevelBookAdapter(ListView listView,Activity activity,List<T> items,int treeLevel,int setChildren,boolean ifName) throws IllegalAccessException{
		super(listView,activity,items,treeLevel);
		downloadReceiver=new StateReceiver();
		// Only when ifName is false does the adapter listen for the "com.garbelor.greenservice"
		// broadcast. A failed registration is only logged, and then no broadcast will start
		// SyncThread for this adapter.
		if(!ifName){
			LogUtils.a("startReceive","adapter注册了广播");
			downloadReceiver=new StateReceiver();
			IntentFilter bookActionFilter=new IntentFilter();
			bookActionFilter.addAction("com.garbelor.greenservice");
			try{
				activity.registerReceiver(downloadReceiver, bookActionFilter);
			}catch(Exception e){
				LogUtils.a("Exception", "e"+e);
			}
		}
		downloadlist=new ArrayList<BookEntity>();
		bookStateList=new ArrayList<BookEntity>();
		this.items=items;
		this.activity=activity;
		this.treeLevel=setChildren;
		this.listView=listView;
	}
	
	/**
	 * Caches a row's child views, looking each one up with findViewById only on its first access,
	 * so a recycled row skips repeated lookups.
	 */
	class ViewHolder{
		private View itemView;
		ImageView expandImage;
		TextView sizeText;
		TextView nameText;
		TextView downloadDoneText;
		TextView childCountText;
		Button downloadButton;
		Button cancelButton;
		Button updateButton;
		Button deleteButton;
		Button analysisButton;
		private LinearLayout bookLayoutField;
		public ViewHolder(View itemView){
			this.itemView=itemView;
		}
		
		public LinearLayout getBookLayout(){
			if(this.bookLayoutField==null){
				this.bookLayoutField=(LinearLayout)this.itemView.findViewById(R.id.lyt_book);
			}
			
			return this.bookLayoutField;
		}
		
		public ImageView getExpandImage(){
			if(this.expandImage==null){
				this.expandImage=(ImageView)this.itemView.findViewById(R.id.expand_img);
			}
			
			return this.expandImage;
		}
		
		public TextView getNameText(){
			if(this.nameText==null){
				this.nameText=(TextView)this.itemView.findViewById(R.id.tv_three_level_name);
			}
			return this.nameText;
		}
		public TextView getDownloadDoneText(){
			if(this.downloadDoneText==null){
				this.downloadDoneText=(TextView)this.itemView.findViewById(R.id.tv_three_level_download_done);
			}
			return this.downloadDoneText;
		}
		
		public TextView getChildCountText(){
			if(this.childCountText==null){
				this.childCountText=(TextView)this.itemView.findViewById(R.id.tv_three_level_child_series_count);
			}
			
			return this.childCountText;
		}
		
		public TextView getSizeText(){
			if(this.sizeText==null){
				this.sizeText=(TextView)this.itemView.findViewById(R.id.tv_three_level_size);
			}
			
			return this.sizeText;
		}
		
		public Button getDownloadButton(){
			if(this.downloadButton==null){
				this.downloadButton=(Button)this.itemView.findViewById(R.id.btn_three_level_download);
			}
			
			return this.downloadButton;
		}
		
		public Button getCancelButton(){
			if(this.cancelButton==null){
				this.cancelButton=(Button)this.itemView.findViewById(R.id.btn_three_level_cancel);
			}
			
			return this.cancelButton;
		}
		public Button getUpdateButton(){
			if(this.updateButton==null){
				this.updateButton=(Button)this.itemView.findViewById(R.id.btn_three_level_update);
			}
			
			return this.updateButton;
		}
		public Button getDeleteButton(){
			if(this.deleteButton==null){
				this.deleteButton=(Button)this.itemView.findViewById(R.id.btn_three_level_delete);
			}
			
			return this.deleteButton;
		}
		public Button getAnalysisButton(){
			if(this.analysisButton==null){
				this.analysisButton=(Button)this.itemView.findViewById(R.id.btn_three_level_analysis);
			}
			
			return this.analysisButton;
		}
	}
	
	/**
	 * Returns the on-screen row for a list position, or for an off-screen position a freshly built
	 * view that is not attached to the list. Example: with first visible position 10, index 12
	 * maps to child 2.
	 */
	public View getChildViewAt(int index,ListView listView){
		int firstIndex=this.listView.getFirstVisiblePosition();
		int lastIndex=this.listView.getLastVisiblePosition();
		if((index>=firstIndex)&&(index<=lastIndex)){
			return listView.getChildAt(index-firstIndex);
		}else{
			return listView.getAdapter().getView(index, null, listView);
		}		
	}
	
	/**
	 * Renders one catalog node. Depth 0 rows get a white background, depth 1 light gray, and depth
	 * 2 transparent with the book controls bound.
	 */
	@Override
	public View createView(CatalogNode node,final int position,View convertView,ViewGroup paramViewGroup) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			// The row is inflated without a parent, and the holder is stored as the tag so a
			// recycled convertView gets its cached views back.
			convertView=inflater.inflate(R.layout.item_download_book_threelevel_lst, null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.getNameText().setText(node.getName());
		
		if(node.getDepth()==0){
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			applyRowVisibility(viewHolder,node.getDepth());
		}else if(node.getDepth()==1){
			applyRowVisibility(viewHolder,node.getDepth());
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.gray_light));
		}else if(node.getDepth()==2){
			this.applyRowVisibility(viewHolder, node.getDepth());
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
			
			// For book rows the node's extra string is parsed as a long and shown through
			// FileUtils.formatSize; an empty value leaves whatever size text the recycled row had.
			if(!node.getExtra().equals("")){
				long size=Long.valueOf(node.getExtra());
				viewHolder.getSizeText().setTextColor(activity.getResources().getColor(R.color.black));
				viewHolder.getSizeText().setText(FileUtils.formatSize(size));
			}
			
			// Stores the row position in the book so refreshBookItem can find this row again from
			// a book sent with a broadcast.
			node.getBook().setNodePosition(position);
			// Order matters: applyRowVisibility above showed the default book controls, and
			// updateButtonVisibility then overrides them for the book's current state before
			// progress and listeners are applied.
			this.updateButtonVisibility(viewHolder.getBookLayout(), node.getBook());
			this.updateProgress(viewHolder.getBookLayout(), node.getBook());
			this.bindButtonListeners(viewHolder.getBookLayout(), node.getBook());
		}
		
		// Depth 0 rows show their number of child nodes in the hint string, while depth 1 rows
		// show node.getOrder() instead of counting children.
		if(node.getDepth()==0){
			int childCount=0;
			if(node.getChildren().size()==0){
				childCount=0;
			}else{
				childCount=node.getChildren().size();
			}
			
			String childSeriesCountHintStr=activity.getString(R.string.child_series_count_hint);
			String childSeriesCou=String.format(childSeriesCountHintStr, childCount);
			viewHolder.getChildCountText().setText(childSeriesCou);
		}else if(node.getDepth()==1){
			String childSeriesBooksCountHintStr=activity.getString(R.string.child_series_books_count_hint);
			String childSeriesBooksCount=String.format(childSeriesBooksCountHintStr, node.getOrder());
			viewHolder.getChildCountText().setText(childSeriesBooksCount);
		}
				
		return convertView;
	}
	
	/**
	 * Scales the book's size label by progress and keeps its one-character unit suffix. Example:
	 * bookFileSize "12.5M" with progress 40 splits into "12.5" and "M", and shows 12.5*40/100 as
	 * "5.00M". The label must be a number Float.valueOf can parse, followed by a single unit
	 * character.
	 */
	private void updateDownloadedSize(BookEntity node,TextView downloadedSizeView){
		String level=node.bookFileSize.substring(node.bookFileSize.length()-1,node.bookFileSize.length());
		String num=node.bookFileSize.substring(0,node.bookFileSize.length()-1);
		downloadedSizeView.setText(String.format("%1$.2f"+level, (Float.valueOf(num)*node.progress/100f)));
	}
	
	/**
	 * Progress of 99, 100 or 0 leaves the bar and label as they are; only other values below 99
	 * move the bar and refresh the downloaded-size label.
	 */
	private void updateProgress(View convertView,BookEntity node){
		if(node==null){
			return;
		}
		
		if(node.progress==99||node.progress==100){
		}else{
			ProgressBar progressBar=(ProgressBar)convertView.findViewById(R.id.pb_three_level_download);
			TextView downloadedSizeView=(TextView)convertView.findViewById(R.id.tv_three_level_downloaded_size);
			if(node.progress<100&&node.progress!=0){
				progressBar.setProgress(node.progress);
				this.updateDownloadedSize(node, downloadedSizeView);
			}else if(node.progress==100){
				progressBar.setProgress(node.progress);
			}
		}		
	}
	
	/**
	 * Fills the update hint with the formatted bookFileLongSize when that value is not empty, and
	 * shows currentBookFileLongSize in the size field. If that value does not parse as a long, the
	 * exception is swallowed and the old text stays.
	 */
	private void bindUpdateInfo(BookEntity node,View convertView){
		TextView hasUpdateZipView=(TextView)convertView.findViewById(R.id.tv_three_level_has_update_zip);
		String hasUpdateZipHintStr=activity.getString(R.string.has_update_zip_hint);
		
		if(!node.bookFileLongSize.equals("")){
			String hasUpdateZipStr=String.format(hasUpdateZipHintStr, FileUtils.formatSize(Long.valueOf(node.bookFileLongSize)));
			hasUpdateZipView.setText(hasUpdateZipStr);
		}
		
		TextView sizeView=(TextView)convertView.findViewById(R.id.tv_three_level_size);
		try{
			sizeView.setText(FileUtils.formatSize(Long.valueOf(node.currentBookFileLongSize)));
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Maps bookZipState to the controls shown in the book layout. Empty, failed, cancelled and
	 * deleted offer download; downloading shows progress with cancel; waiting shows the waiting
	 * label with cancel; done shows the done label; analysing adds the analysis button. An
	 * unrecognised state changes nothing, so the row keeps its previous controls.
	 */
	private void updateButtonVisibility(View convertView,BookEntity book){
		if(book==null){
			return;
		}
		
		ProgressBar progressBar=(ProgressBar)convertView.findViewById(R.id.pb_three_level_download);
		Button downloadButton=(Button)convertView.findViewById(R.id.btn_three_level_download);
		Button cancelButton=(Button)convertView.findViewById(R.id.btn_three_level_cancel);
		TextView downloadDoneTextView=(TextView)convertView.findViewById(R.id.tv_three_level_download_done);
		TextView childSeriesCountTextView=(TextView)convertView.findViewById(R.id.tv_three_level_child_series_count);
		
		
		Button analysisBtn=(Button)convertView.findViewById(R.id.btn_three_level_analysis);
		Button updateButton=(Button)convertView.findViewById(R.id.btn_three_level_update);
		Button deleteButton=(Button)convertView.findViewById(R.id.btn_three_level_delete);
		
		TextView hasUpdateZipView=(TextView)convertView.findViewById(R.id.tv_three_level_has_update_zip);
		TextView downloadedSizeView=(TextView)convertView.findViewById(R.id.tv_three_level_downloaded_size);
		TextView sizeView=(TextView)convertView.findViewById(R.id.tv_three_level_size_header);
		TextView downloadWating=(TextView)convertView.findViewById(R.id.tv_three_level_download_waiting);
		if(book.bookZipState.equals("")||book.bookZipState.equals("book.zip.state.download.fail")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			downloadDoneTextView.setVisibility(View.GONE);
			childSeriesCountTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.GONE);
		}else if(book.bookZipState.equals("book.zip.state.download.ing")){
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			downloadDoneTextView.setVisibility(View.GONE);
			childSeriesCountTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.VISIBLE);
			sizeView.setVisibility(View.VISIBLE);
			downloadWating.setVisibility(View.GONE);
		}else if(book.bookZipState.equals("book.zip.state.already.cancel")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			downloadDoneTextView.setVisibility(View.GONE);
			childSeriesCountTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.GONE);
		}else if(book.bookZipState.equals("book.zip.state.download.done")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			downloadDoneTextView.setVisibility(View.VISIBLE);
			childSeriesCountTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.GONE);
		}else if(book.bookZipState.equals("book.zip.state.analisis.ing")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			downloadDoneTextView.setVisibility(View.VISIBLE);
			childSeriesCountTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.VISIBLE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.GONE);
		}else if(book.bookZipState.equals("book.zip.state.analisis.done")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			childSeriesCountTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			downloadedSizeView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.GONE);
			
			// After analysis, a bCanUpdate of "true" swaps the done label for update and delete
			// plus the update-size hint. An empty value shows the done label with delete only, and
			// any other value leaves those four views as they were.
			if(book.bCanUpdate.equals("true")){
				downloadDoneTextView.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.VISIBLE);
				childSeriesCountTextView.setVisibility(View.GONE);
				hasUpdateZipView.setVisibility(View.VISIBLE);
				this.bindUpdateInfo(book, convertView);
				
			}else if(book.bCanUpdate.equals("")){
				downloadDoneTextView.setVisibility(View.VISIBLE);
				childSeriesCountTextView.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				hasUpdateZipView.setVisibility(View.GONE);
			}
			
		}else if(book.bookZipState.equals("book.zip.state.already.delete")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			downloadDoneTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.GONE);
		}else if(book.bookZipState.equals("book.zip.state.download.waiting")){
			progressBar.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			downloadDoneTextView.setVisibility(View.GONE);
			analysisBtn.setVisibility(View.GONE);
			
			updateButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			downloadedSizeView.setVisibility(View.GONE);
			hasUpdateZipView.setVisibility(View.GONE);
			childSeriesCountTextView.setVisibility(View.GONE);
			sizeView.setVisibility(View.GONE);
			downloadWating.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Sets the depth-based defaults. Depths 0 and 1 show the child count and expand icon and hide
	 * the five action buttons. Any other depth shows size and download and makes the expand icon
	 * INVISIBLE, so the icon still takes its space.
	 */
	private void applyRowVisibility(ViewHolder holder,int depth) {
		switch (depth) {
		case 0:
			holder.getDownloadDoneText().setVisibility(View.GONE);
			holder.getChildCountText().setVisibility(View.VISIBLE);
			holder.getSizeText().setVisibility(View.GONE);
		break;
		case 1:
			holder.getSizeText().setVisibility(View.GONE);
			holder.getDownloadDoneText().setVisibility(View.GONE);
			holder.getChildCountText().setVisibility(View.VISIBLE);
		break;
		default:
			holder.getDownloadButton().setVisibility(View.VISIBLE);
			holder.getChildCountText().setVisibility(View.GONE);
			holder.getSizeText().setVisibility(View.VISIBLE);
			holder.getExpandImage().setVisibility(View.INVISIBLE);
			// Book rows return here so the shared block below does not hide the download button
			// just shown.
			return;			
		}
		
		holder.getExpandImage().setVisibility(View.VISIBLE);
		holder.getDownloadButton().setVisibility(View.GONE);
		holder.getDeleteButton().setVisibility(View.GONE);
		holder.getCancelButton().setVisibility(View.GONE);
		holder.getAnalysisButton().setVisibility(View.GONE);
		holder.getUpdateButton().setVisibility(View.GONE);
	}
	
	//为下载、取消、更新、删除、解析按钮设置点击事件
	private void bindButtonListeners(final View convertView,final BookEntity book){
		// Listeners are replaced on each bind, so a recycled book row acts on the book it now
		// shows. One LibraryDao made per bind is shared by the download, cancel and update
		// handlers.
		if(book==null){
			return;
		}	
		final LibraryDao libraryDao=new LibraryDao(activity);
		Button downloadButton=(Button)convertView.findViewById(R.id.btn_three_level_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 友盟统计计数事件
				MobclickAgent.onEvent(activity, "Account_download");
				
				// An empty doWhatClick marks a plain download, which a later cancel or analysis
				// click turns into a cancelled state rather than analysed-done.
				book.doWhatClick="";
				// Refreshes the flag from BookStateStore. When it is true the click value is
				// written now; otherwise the book waits in downloadlist for SyncThread.
				networkConnected=BookStateStore.isBookDownloadFinished(activity);
				if(networkConnected){
					libraryDao.updateBookDoWhatClick(book);
				}else{
					downloadlist.add(book);
				}
				LogUtils.a("state","点击下载   "+"当前状态为："+networkConnected);
				
				LogUtils.a("book_url", book.download_url);
				DownloadLauncher.startBookDownloadWithUpdate(activity,book,networkConnected);			
			}
		});
		
		Button cancelButton=(Button)convertView.findViewById(R.id.btn_three_level_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			// Restores the book's state from the database first, then asks the activity's
			// downloader connection to cancel by download URL.
			@Override
			public void onClick(View v) {
				// 友盟统计计数事件
				MobclickAgent.onEvent(activity, "Account_cancel_download");
				//点击后的同步更新
				updateBookStateFromDb(convertView, book, libraryDao);
				
				((DownloadManagerActivityV2)activity).downloaderConnection().cancelDownload(book.download_url);
			}
		});
		
		Button updateButton=(Button)convertView.findViewById(R.id.btn_three_level_update);
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 友盟统计计数事件
				MobclickAgent.onEvent(activity, "Account_update_download");
				
				// Marks the book as an update, so a later cancel or analysis click sets it to
				// analisis.done instead of already.cancel.
				book.doWhatClick="click.update.btn";
				networkConnected=BookStateStore.isBookDownloadFinished(activity);
				LogUtils.a("state", "点击更新   "+"当前状态为："+networkConnected);
				if(networkConnected){
					libraryDao.updateBookDoWhatClick(book);
				}else{
					downloadlist.add(book);
				}
				DownloadLauncher.startBookDownload(activity,book);
				
			}
		});
		
		Button deleteButton=(Button)convertView.findViewById(R.id.btn_three_level_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// 友盟统计计数事件
				MobclickAgent.onEvent(activity, "Account_delete_download");
				
				// The state is set in memory before the write-or-queue step, so both
				// updateBookZipState and the repaint below see the deleted state.
				book.bookZipState="book.zip.state.already.delete";
				LibraryDao libraryDao=new LibraryDao(activity);
				networkConnected=BookStateStore.isBookDownloadFinished(activity);
				LogUtils.a("state", "点击删除    "+"当前状态为："+networkConnected);
				if(networkConnected){
					libraryDao.updateBookZipState(book);
				}else{
					bookStateList.add(book);
				}
				DownloadLauncher.deleteBookFilesAndCache(book,activity);
				updateButtonVisibility(convertView,book);
			}
			
		});
		
		Button analysisBtn=(Button)convertView.findViewById(R.id.btn_three_level_analysis);
		analysisBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the URL is not currently downloading: a plain download becomes
				// already.cancel and an update becomes analisis.done. While the download is still
				// running it returns without touching the row. It uses the last networkConnected
				// value without refreshing it.
				if(!((DownloadManagerActivityV2)activity).downloaderConnection().isDownloading(book.download_url)&&!book.doWhatClick.equals("click.update.btn")){
					if(networkConnected){
						setBookZipStateAndSave(book, "book.zip.state.already.cancel");
					}else{
						book.bookZipState="book.zip.state.already.cancel";
						bookStateList.add(book);
					}
				}
				else if((!(((DownloadManagerActivityV2)activity).downloaderConnection()).isDownloading(book.download_url))&&book.doWhatClick.equals("click.update.btn")){
					if(networkConnected){
						setBookZipStateAndSave(book, "book.zip.state.analisis.done");
					}else{
						book.bookZipState="book.zip.state.analisis.done";
						bookStateList.add(book);
					}
				}else{
					return;
				}
				updateButtonVisibility(convertView,book);
			}	
		});
	}
	
	//取消下载后，按数据库中的记录恢复书的状态
	private void updateBookStateFromDb(View convertView,BookEntity book,LibraryDao libraryDao){
		// Reads the book by name from the database and restores its state there. The node's own
		// book object takes the restored state too.
		BookEntity booktest=libraryDao.findBookByName(book.bookName);
		// The clicked book's doWhatClick decides the restored state: an update click gives
		// analisis.done, and any other value gives already.cancel. The row is then repainted from
		// the database copy.
		booktest.doWhatClick=book.doWhatClick;
		
		if(!booktest.doWhatClick.equals("click.update.btn")){
			if(networkConnected){
				setBookZipStateAndSave(booktest, "book.zip.state.already.cancel");
			}else{
				booktest.bookZipState="book.zip.state.already.cancel";
				bookStateList.add(booktest);
			}
		}else if(booktest.doWhatClick.equals("click.update.btn")){
			if(networkConnected){
				setBookZipStateAndSave(booktest, "book.zip.state.analisis.done");
			}else{
				booktest.bookZipState="book.zip.state.analisis.done";
				bookStateList.add(booktest);
			}
		}else{
			return;
		}
		book.bookZipState=booktest.bookZipState;
		updateButtonVisibility(convertView,booktest);
	}
	
	//设置书的下载状态，同时在数据库中进行更新
	private void setBookZipStateAndSave(BookEntity book,String zipState){
		// Changes the book in memory first and then writes it, so callers see the new state on the
		// same object afterwards.
		LibraryDao libraryDao=new LibraryDao(activity);
		book.bookZipState=zipState;
		libraryDao.updateBookZipState(book);
	}
	
	/**
	 * 根据节点中书的id，从数据库中找到对应的book
	 */
	public BookEntity findBook(CatalogNode node){
		// Only a depth 2 node that carries a book is looked up, by id through LibraryDao; every
		// other node gives null.
		if(node.getDepth()==2){
			if(node.getBook()!=null){
				String bookID=node.getBook().id;
				LibraryDao libraryDao=new LibraryDao(activity);
				BookEntity book=libraryDao.findBookById(bookID);
				return book;
			}	
			return null;
		}
		return null;
	}
	
	//根据下载地址刷新列表中对应书的显示状态
	public void refreshBookItem(String downLoadurl,BookEntity book){
		// The row is found through the position createView stored in the book. A null book falls
		// back to position 0, and a position past the visible nodes is ignored.
		int position;
		if(book!=null){
			position=book.getNodePosition();
		}else{
			position=0;
		}
		
		if(position>=visibleNodes.size()){
			return;
		}
		CatalogNode node=visibleNodes.get(position);
		View convertView=getChildViewAt(position,listView);
		LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.lyt_book);
		BookEntity book2=node.getBook();//用更新之前的书对象进行查询和比较
		LogUtils.a("Adapter", "准备进入");
		// Comparing the node's download URL with downLoadurl keeps a position that no longer
		// matches from repainting a different book.
		if(book2!=null&&book2.download_url.equals(downLoadurl)){
			LibraryDao libraryDao=new LibraryDao(activity);
			BookEntity book_searched=new BookEntity();
			// With networkConnected true the database copy is shown; otherwise the book carried by
			// the broadcast is used as it is.
			if(networkConnected){
				LogUtils.a("DATA","后台服务已完成数据插入，从本地数据库找到这本书并显示");
				book_searched=libraryDao.findBookByName(book2.bookName);
			}else{
				LogUtils.a("DATA","后台服务还没有完成数据插入，从广播中接收数据显示");
				book_searched=book;
			}
			updateButtonVisibility(layout, book_searched);
			updateProgress(layout, book_searched);
			// Because && binds tighter than ||, this holds for download.done, or for analisis.done
			// with an empty bCanUpdate. Both cases store analisis.done with an empty bCanUpdate on
			// the node's own book, so the next bind shows the done label with delete.
			if("book.zip.state.download.done".equals(book_searched.bookZipState)||
					"book.zip.state.analisis.done".equals(book_searched.bookZipState)&&book_searched.bCanUpdate.equals("")){	
				node.getBook().bookZipState="book.zip.state.analisis.done";
				node.getBook().bCanUpdate="";
			}			
		}
	}
	
	/**
	 * Adds one book node per entry under the visible node at position, then toggles that node.
	 * Each child is inserted right after the parent in allNodes, so later books push earlier ones
	 * down. Example: books A, B, C end up as parent, C, B, A in allNodes, while the children list
	 * keeps A, B, C.
	 */
	public void addChildBooks(List<BookEntity> books,int position){
		CatalogNode selectedNode=visibleNodes.get(position);
	    int pos1=allNodes.indexOf(selectedNode);
		
		for(int i=0;i<books.size();i++){
			CatalogNode child1=new CatalogNode(books.get(i).id, books.get(i).childSeriesId, books.get(i).displayName, books.get(i).bookFileLongSize, 0);
			child1.setBook(books.get(i));
			child1.setSortIndex(-1);
			child1.setParent(selectedNode);
			selectedNode.getChildren().add(child1);
			allNodes.add(pos1+1,child1);
		}
	
		this.toggleItem(position);
	}
	
	/**
	 * Handles the broadcast registered in the constructor. It stores the "state" extra as
	 * networkConnected (false when absent), starts SyncThread to write the queued books, then
	 * unregisters itself so later broadcasts are not received.
	 */
	class StateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			LogUtils.a("startReceive", "开始接收广播");
			LogUtils.a("liststatebook2","需要进行操作的书的多少"+bookStateList.size());
			LogUtils.a("Adapter中发送广播之前的当前状态state",""+networkConnected);
			networkConnected=intent.getBooleanExtra("state",false);
			LogUtils.a("Adapter中广播发送的当前状态state",""+networkConnected);
			Thread thread=new SyncThread();		
			thread.start();
			try{
				activity.unregisterReceiver(downloadReceiver);
			}catch(Exception e){
				LogUtils.a("服务注册","Receiver not registered"+e);
			}
		}	
	}
	
	/**
	 * Runs off the main thread and writes each queued click value, then each queued zip state,
	 * through a new LibraryDao. It also unregisters the receiver and only prints the exception if
	 * the receiver is already gone.
	 */
	class SyncThread extends Thread{
		@Override
		public void run(){
			LogUtils.a("test", "启动线程");
			LibraryDao libraryDao=new LibraryDao(activity);
			LogUtils.a("bookStateList", "bookStateList的大小"+bookStateList.size());	
			for(BookEntity domainBook:downloadlist){
				libraryDao.updateBookDoWhatClick(domainBook);
			}
			for(BookEntity domainBook:bookStateList){
				libraryDao.updateBookZipState(domainBook);
			}
			try{
				activity.unregisterReceiver(downloadReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
}
