/*
 * Binds a list of StudyEntity items to rows of item_study_lst, showing title, date, download and
 * praise counts, an exam icon, and a download control for the linked book. getView fills each row
 * through a StudyViewHolder and hands the download control to bindDownloadButton, which looks the
 * book up in LibraryDao. The book being downloaded is kept as the tag of the row's lyt_study_book
 * view. The public refreshDownloadedState takes a download URL and reads that tag on the visible
 * rows to switch the button to the downloaded label without rebinding.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.StudyEntity;

import java.util.List;

import cn.zalrorix.reader.network.DownloadLauncher;

/**
 * 学习列表数据适配器
 */
public class StudyAdapter2 extends BaseAdapter{
	private Activity activity;
	private List<StudyEntity> studies;
	/**
	 * listView is read only by refreshDownloadedState, to reach the rows currently on screen.
	 */
	private ListView listView;
	
	
	public StudyAdapter2(Activity activity, List<StudyEntity> studies, ListView listView) {
		super();
		this.activity = activity;
		this.studies = studies;
		this.listView = listView;
	}
	
	/**
	 * Sets the download button and the downloaded label for one row from the book record in
	 * LibraryDao. The previous tag of holder.rowView is read first and then cleared. A recycled
	 * row keeps no book unless it is rebound to the same book id while that book is still not
	 * done.
	 */
	private void bindDownloadButton(final StudyViewHolder holder,StudyEntity entity) {
		Object tagged = holder.rowView.getTag();
		holder.rowView.setTag(null);
		// With no book id, INVISIBLE keeps the button's space in the layout while GONE drops the
		// label.
		if(TextUtils.isEmpty(entity.bookId)){
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.downloadedText.setVisibility(View.GONE);
			return;
		}
		final LibraryDao dao = new LibraryDao(activity);
		final BookEntity book = dao.findBookById(entity.bookId);
		if(null == book||TextUtils.isEmpty(book.id)){
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.downloadedText.setVisibility(View.GONE);
			return;
		}
		// A book counts as done when its zip is downloaded, or analysed with an empty bCanUpdate;
		// a non-empty bCanUpdate leaves the button visible.
		if(book.bookZipState.equals("book.zip.state.download.done")||
			("book.zip.state.analisis.done".equals(book.bookZipState)&&book.bCanUpdate.equals(""))){
			holder.downloadButton.setVisibility(View.GONE);
			holder.downloadedText.setVisibility(View.VISIBLE);
		}else{
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.downloadedText.setVisibility(View.GONE);
			// Restoring the tag only for the same book id lets a download started before this
			// rebind still be found by refreshDownloadedState.
			if(tagged instanceof BookEntity && book.id.equals(((BookEntity) tagged).id)){
				holder.rowView.setTag(book);
			}
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// Tagging the row with the book is what lets refreshDownloadedState match
						// it by download_url later.
						holder.rowView.setTag(book);
						book.doWhatClick = "";
						dao.updateBookDoWhatClick(book);
						DownloadLauncher.startBookDownload(activity, book);
				}
			});
		}
	}
	
	/**
	 * Switches visible rows to the downloaded label once the book whose download_url equals url is
	 * done in the database. It only moves rows to the done state and leaves all other rows as they
	 * are.
	 */
	public void refreshDownloadedState(String url){
		int firstIndex = listView.getFirstVisiblePosition();
		// count is one less than the number of visible rows; e.g. positions 3 to 7 give count 4,
		// and the loop reads children 0 to 4.
		int count = listView.getLastVisiblePosition() - firstIndex;
		for (int i = 0; i <= count; i++) {
			View downloadView = listView.getChildAt(i);
			if (null != downloadView) {
				View rowView = downloadView.findViewById(R.id.lyt_study_book);
				if (null != rowView) {
					BookEntity model2 =(BookEntity) (rowView.getTag());
					if ((null != model2) && (model2.download_url.equals(url))) {
						// The state is read fresh by book name because the tagged BookEntity is
						// the object taken at bind time.
						BookEntity runtimeBook = new LibraryDao(activity).findBookByName(model2.bookName);
						if("book.zip.state.download.done".equals(runtimeBook.bookZipState)||
								"book.zip.state.analisis.done".equals(runtimeBook.bookZipState)&&runtimeBook.bCanUpdate.equals("")){
							rowView.findViewById(R.id.btn_download).setVisibility(View.GONE);
							rowView.findViewById(R.id.tv_downloaded).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return studies.size();
	}

	@Override
	public Object getItem(int position) {
		return studies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyViewHolder holder = null;
		View rowView;
		
		if (convertView == null) {
			holder = new StudyViewHolder();
			rowView = LayoutInflater.from(activity).inflate(R.layout.item_study_lst, null);
			holder.nameText = (TextView) rowView.findViewById(R.id.tv_name);
			holder.dateText = (TextView) rowView.findViewById(R.id.tv_date);
			holder.downloadsText = (TextView) rowView.findViewById(R.id.tv_downloads);
			holder.praisesText = (TextView) rowView.findViewById(R.id.tv_praises);
			holder.hasExamImage  = (ImageView) rowView.findViewById(R.id.has_exame);
			holder.downloadButton = (ImageView) rowView.findViewById(R.id.btn_download);
			holder.downloadedText = (TextView) rowView.findViewById(R.id.tv_downloaded);
			holder.rowView = (View) rowView.findViewById(R.id.lyt_study_book);
			holder.examIcon = (ImageView) rowView.findViewById(R.id.item_has_exam);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (StudyViewHolder) convertView.getTag();
		}
		StudyEntity entity = studies.get(position);
		holder.nameText.setText(entity.title);
		holder.dateText.setText(entity.date);
		holder.downloadsText.setText(activity.getString(R.string.study_list_downloads)+entity.downloads);
		holder.praisesText.setText(activity.getString(R.string.study_list_praise)+entity.praises);
		holder.examIcon.setVisibility(TextUtils.isEmpty(entity.examId)?View.GONE:View.VISIBLE);
		bindDownloadButton(holder, entity);
		return rowView;
	}

	static class StudyViewHolder {
		TextView nameText;
		TextView dateText;
		TextView downloadsText;
		TextView praisesText;
		ImageView hasExamImage;
		ImageView downloadButton;
		TextView downloadedText;
		View rowView;
		ImageView examIcon;
	}
}
