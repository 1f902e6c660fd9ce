/*
 * Binds a list of study records to rows that show the title, date, download count, praise and step
 * counts, exam status, a praise/step button pair and a download button for the linked book.
 * Tapping praise or step calls submitEvaluation, which calls the server on a worker thread and
 * hands the outcome to a Handler that updates the record and redraws the list. bindDownloadButton
 * looks the book up through LibraryDao and stores it as a tag on the row's container view.
 * refreshDownloadStatus later finds visible rows by that tag's download url and switches them to
 * the downloaded label. praiseStates, keyed by position and filled in getView, decides whether a
 * vote may be sent.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.StudyEntity;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

import cn.zalrorix.reader.network.DownloadLauncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyAdapter extends BaseAdapter{
	/**
	 * Reuses one Toast, so a new message replaces the text of the toast already shown instead of
	 * queuing another toast.
	 */
	public class ToastHelper {
		private Toast toast;

		public void show(Context context, String msg) {
			if (toast == null) {
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}
	}

	/**
	 * Caches a row's child views on the row tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nameText;
		TextView dateText;
		TextView downloadsText;
		TextView praisesText;
		TextView examStatusText;
		ImageView hasExamImage;
		ImageView downloadButton;
		TextView downloadedText;
		TextView stepText;
		ImageView praiseImage;
		ImageView stepImage;
		/**container of the book item.**/
		View itemView;
	}

	private Activity activity;
	private List<StudyEntity> studies;
	/** listView from activity. */
	private ListView listView;

	/**
	 * Per-position flag: false when the study has no evaluation yet, true once it holds "0" or
	 * "1". getView writes it before attaching the click listeners that lead to submitEvaluation,
	 * which reads it.
	 */
	Map<Integer,Boolean> praiseStates = new HashMap<Integer,Boolean>();

	/**
	 * Holds the last study bound by getView and changes with every row bound, so the click
	 * listeners re-read studies.get(position) instead of using it.
	 */
	StudyEntity currentStudy;
	ToastHelper toastHelper = new ToastHelper();

	/**
	 * The listView is kept so that refreshDownloadStatus can walk its visible children.
	 */
	public StudyAdapter(Activity activity, List<StudyEntity> studies, ListView listView) {
		this.activity = activity;
		this.studies = studies;
		this.listView = listView;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are cached in a holder; otherwise the holder is read back from the tag.
		if(rowView == null){
			viewHolder = new ViewHolder();
			
			rowView = LayoutInflater.from(activity).inflate(R.layout.item_praise, null);
			
			viewHolder.nameText = (TextView) rowView.findViewById(R.id.tv_name);
			viewHolder.dateText = (TextView) rowView.findViewById(R.id.tv_date);
			viewHolder.downloadsText = (TextView) rowView.findViewById(R.id.tv_downloads);
			viewHolder.praisesText = (TextView) rowView.findViewById(R.id.tv_praises);
			viewHolder.examStatusText = (TextView) rowView.findViewById(R.id.tv_exam_status);
			viewHolder.hasExamImage = (ImageView) rowView.findViewById(R.id.has_exame);
			
			viewHolder.downloadButton = (ImageView) rowView.findViewById(R.id.btn_download);
			viewHolder.downloadedText = (TextView) rowView.findViewById(R.id.tv_downloaded);
			viewHolder.praisesText = (TextView) rowView.findViewById(R.id.tv_praise);
			viewHolder.stepText = (TextView) rowView.findViewById(R.id.tv_step);
			viewHolder.praiseImage = (ImageView) rowView.findViewById(R.id.img_praise);
			viewHolder.stepImage = (ImageView) rowView.findViewById(R.id.img_step);
			
			viewHolder.itemView = rowView.findViewById(R.id.lyt_study_book);
			
			rowView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) rowView.getTag();
		}
		currentStudy = studies.get(position);
		
		viewHolder.nameText.setText(currentStudy.title);
		viewHolder.dateText.setText(currentStudy.date);
		viewHolder.downloadsText.setText(activity.getString(R.string.study_list_downloads)
				+ currentStudy.downloads);
		viewHolder.praisesText.setText(currentStudy.getPraises());
		viewHolder.stepText.setText(currentStudy.getStep());
		
		/*
		 * 0/未考试 1/未通过 2/通过
		 */
		if(currentStudy.getExamStatus().equals("0")){
			viewHolder.examStatusText.setText("未考试");
			viewHolder.examStatusText.setTextColor(activity.getResources().getColor(R.color.gray_not_test));
		}else if(currentStudy.getExamStatus().equals("1")){
			viewHolder.examStatusText.setText("未通过");
			viewHolder.examStatusText.setTextColor(activity.getResources().getColor(R.color.gray_not_pass));
		}else if(currentStudy.getExamStatus().equals("2")){
			viewHolder.examStatusText.setText("考试通过");
			viewHolder.examStatusText.setTextColor(activity.getResources().getColor(R.color.gray_pass_test));
		}
		
		// Listeners are reattached on every bind so that a recycled row acts on its current
		// position; "1" is sent for praise and "0" for step, matching the evaluate codes checked
		// below.
		viewHolder.praiseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (studies.get(position).getEvaluate().equals("")) {
					submitEvaluation(position, studies.get(position), v, "1");
				} else {
					toastHelper.show(activity, "您已经进行过评价");
				}
			}
		});
		viewHolder.stepImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (studies.get(position).getEvaluate().equals("")) {
					submitEvaluation(position, studies.get(position), v, "0");
				} else {
					toastHelper.show(activity, "您已经进行过评价");
				}
			}
		});
		
        // Images and praiseStates follow evaluate: "" shows both buttons unselected, "0"
        // highlights step and "1" highlights praise.
        if(currentStudy.evaluate.equals("")){
        	praiseStates.put(position, false);
        	viewHolder.praiseImage.setImageResource(R.drawable.good_no);  
        	viewHolder.stepImage.setImageResource(R.drawable.bad_no);
			}
        	
		if(currentStudy.evaluate.equals("0")){
        	praiseStates.put(position, true);
        	viewHolder.praiseImage.setImageResource(R.drawable.good_no);
        	viewHolder.stepImage.setImageResource(R.drawable.bad);
			}
		if(currentStudy.evaluate.equals("1")){
			praiseStates.put(position, true);
			viewHolder.praiseImage.setImageResource(R.drawable.good);
			viewHolder.stepImage.setImageResource(R.drawable.bad_no);
			}
		
		// Download visibility depends on the book record in the local library, which is looked up
		// again on each bind.
		bindDownloadButton(viewHolder, currentStudy);
		return rowView;
	}
	
	/**
	 * Sends one praise ("1") or step ("0") vote for the study at position, and only while
	 * praiseStates marks it unevaluated. The Handler is created on the thread that runs the click
	 * listener, so handleMessage runs there too. The worker posts one Message: what 2 on success,
	 * and 0 on a non-2 status or an exception.
	 */
	private void submitEvaluation(final int position,final StudyEntity study,final View anchor,final String evaluate) {
		if (!praiseStates.get(position)) {
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// what 0 covers both a failed status and an exception in the worker, because a
					// new Message starts with what 0.
					case 0:
						
						toastHelper.show(activity, activity.getString(R.string.net_error_hint));
						return;
					case 2:
						
						ImageView btn = (ImageView) anchor;
						// Storing the evaluate code sends later taps to the already-evaluated
						// toast, and after notifyDataSetChanged getView repaints the row from the
						// updated record.
						study.setEvaluate(evaluate);
						toastHelper.show(activity, "谢谢您的点评");
						if (anchor.getId() == R.id.img_praise) {
							// Counts are kept as strings, so "4" is parsed, incremented and stored
							// back as "5".
							study.setPraises(String.valueOf(Integer.parseInt(study.praises)+1));
							btn.setImageResource(R.drawable.good);
						}
						if (anchor.getId() == R.id.img_step) {
							study.setStep(String.valueOf(Integer.parseInt(study.step)+1));
							btn.setImageResource(R.drawable.bad_no);
						}
						notifyDataSetChanged();
						return;
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					HctController controller = new HctController(activity);
					// The login result supplies the person id sent with the vote.
					LoginResultEntity login = LoginResultStore.getLoginResult(activity);
					try {
						ResultHolder result = null;
						if( evaluate.equals("1") ){//赞   
							 result = controller.addStudyCount( login.personId, study.id ,evaluate);
							 // Only status 2 counts as success, and it is forwarded with the
							 // result attached.
							 if (result.status != 2) {
									msg.what = 0;
								} else {
									msg.what = result.status;
									msg.obj = result;
								}
						}else if( evaluate.equals("0") ){//踩
							 result = controller.addStudyCount( login.personId, study.id ,evaluate);
							 if (result.status != 2) {
									msg.what = 0;
								} else {
									msg.what = result.status;
									msg.obj = result;
								}
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
 	}	
	}

	/**
	 * Chooses between the download button, the downloaded label or neither for the study's book.
	 * The container tag links a visible row to its book for refreshDownloadStatus. It is cleared
	 * first because the row may be recycled from another study, and it is restored only when it
	 * already held the same book id, so a download started from this row stays tracked.
	 */
	private void bindDownloadButton(final ViewHolder holder, StudyEntity study) {
		Object tagged = holder.itemView.getTag();
		holder.itemView.setTag(null);
		// With no book id or no matching local book there is nothing to download: the button is
		// hidden but keeps its space, and the label collapses.
		if (TextUtils.isEmpty(study.bookId)) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.downloadedText.setVisibility(View.GONE);
			return;
		}

		final LibraryDao dao = new LibraryDao(activity);
		final BookListEntity.BookEntity book = dao.findBookById(study.bookId);
		if (book == null || TextUtils.isEmpty(book.id)) {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.downloadedText.setVisibility(View.GONE);
			return;
		}

		// The book counts as downloaded when its zip finished downloading, or when the zip was
		// analysed and bCanUpdate is empty.
		if (book.bookZipState.equals("book.zip.state.download.done") || 
				("book.zip.state.analisis.done".equals(book.bookZipState) && book.bCanUpdate.equals(""))) {
			holder.downloadButton.setVisibility(View.GONE);
			holder.downloadedText.setVisibility(View.VISIBLE);
			return;
		}

		holder.downloadButton.setVisibility(View.VISIBLE);
		holder.downloadedText.setVisibility(View.GONE);
		if (tagged instanceof BookListEntity.BookEntity && book.id.equals(((BookListEntity.BookEntity) tagged).id)) {
			holder.itemView.setTag(book);
		}
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tagging the row before the download starts lets refreshDownloadStatus match it
				// by download url when the status changes.
				holder.itemView.setTag(book);
				book.doWhatClick = "";
				dao.updateBookDoWhatClick(book);
				DownloadLauncher.startBookDownload(activity, book);
			}
		});
	}
	/**
	 * Refresh the download button and label of the visible items whose book
	 * has the given download url.
	 * 
	 * @param downloadUrl
	 */
	public void refreshDownloadStatus(String downloadUrl) {
		// getChildAt counts from the first visible row, so for positions 5 through 9 count is 4
		// and i covers children 0 to 4.
		int firstPos = listView.getFirstVisiblePosition();
		int lastPos = listView.getLastVisiblePosition();
		int count = lastPos - firstPos;
		for (int i = 0; i <= count; i++) {
			View v = listView.getChildAt(i);
			if (v != null) {
				v = v.findViewById(R.id.lyt_study_book);
				if (v == null) {
					continue;
				}
				// The book entity stored on the item.
				BookListEntity.BookEntity entity = (BookListEntity.BookEntity) v.getTag();
				if (entity != null && entity.download_url.equals(downloadUrl)) {
					// reload the book's current state
					BookListEntity.BookEntity item = new LibraryDao(activity).findBookByName(entity.bookName);
					// Rows only ever switch to downloaded here; rows that are not done keep their
					// button.
					if ("book.zip.state.download.done".equals(item.bookZipState) || 
							("book.zip.state.analisis.done".equals(item.bookZipState) && item.bCanUpdate.equals(""))) {
							v.findViewById(R.id.btn_download).setVisibility(View.GONE);
							v.findViewById(R.id.tv_downloaded).setVisibility(View.VISIBLE);	
							
					}
				}
			}
		}
	}
}
