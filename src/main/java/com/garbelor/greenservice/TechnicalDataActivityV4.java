/*
 * Runs a screen where the user picks a series and a child series, types a keyword, and gets a
 * filtered list of books from which one can be opened. onCreate wires the title bar, the three
 * buttons and a root click, starts an update check, and fills both selections from the launching
 * Intent. The search button calls loadBooks, which fetches the child series' books on a worker
 * thread and hands the result to a main-thread Handler. The Handler filters the books and shows
 * either the list, an empty view or a reload view. Every button first checks
 * BookStateStore.isUpdateBookOpen and shows a blocking dialog while that flag is set. The serie
 * and childSerie fields are the shared selection: the setters write them, and the popups and
 * loadBooks read them.
 */
package com.garbelor.greenservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.MachineListEntity.MachineEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.adapter.BookListAdapter;
import com.garbelor.greenservice.ui.widget.SerieDetailPopup;
import com.garbelor.greenservice.ui.widget.SeriesListPopup;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class TechnicalDataActivityV4 extends BaseActivity{
	private LinearLayout loadLayout;
	private LinearLayout reloadLayout;
	private Button reloadButton;
	private TextView loadText;
	/**
	 * Same object as this; inner listeners and the update checker use it to reach the activity
	 * without the qualified TechnicalDataActivityV4.this form.
	 */
	private TechnicalDataActivityV4 self;
	private SerieEntity serie;
	private ChildSerieEntity childSerie;
	private SeriesListPopup seriesPopup;
	private SerieDetailPopup childSeriesPopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_techical_data_v4);
		
		initViews();
		
		// This must be assigned before checkAndUpdateData, which passes self to BookStateStore,
		// the dialog builder and the update task.
		self = this;
		
		checkAndUpdateData();
		
		applyBackground();
		// 初始化标题栏
		initTitleBar();
		// 初始化按钮
		initButtons();
		// 绑定根节点点击事件
		bindRootClick();

		// This runs last, so the buttons it labels are already bound and the selection it stores
		// is the one the listeners read.
		applyIntentSeries();
	}

	/**
	 * Only the item click behaviour is set here; a tap opens the tapped book, and a successful
	 * open brings the top bar back. Exceptions from opening are printed and the screen stays as it
	 * is.
	 */
	private void setupBookList(View searchLayout, ListView listView, List<BookEntity> books) {
		BookListAdapter adapter = new BookListAdapter(this, listView, books);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookEntity book = books.get(position);
				BookOpenHelper bookOpenHelper = new BookOpenHelper();
				try {
					boolean openSuccess = bookOpenHelper.openBook(TechnicalDataActivityV4.this, book, true);
					if (openSuccess) {
						toggleTopLayout();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses its own list, load, reload and empty views under lyt_parent, not the lyt_default_*
	 * fields set in initViews. Each call builds a new Handler and thread, so pressing reload
	 * simply repeats the whole load with the same arguments.
	 */
	private void loadBooks(final SerieEntity serie, final ChildSerieEntity childSerie, final String keyword) {
		final View superParent = findViewById(R.id.lyt_parent);//布局
		final ListView listView = (ListView) superParent.findViewById(R.id.lst_default_list);
		final LinearLayout loadLayout = (LinearLayout) superParent.findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLayout = (LinearLayout) superParent.findViewById(R.id.lyt_default_list_reload);
		final Button reloadButton = (Button) superParent.findViewById(R.id.btn_default_list_reload);
		final View searchLayout = findViewById(R.id.lyt_fuzzy_search);
		final LinearLayout emptyBooksLayout = (LinearLayout) findViewById(R.id.lyt_default_list_empty);
		listView.setDivider(getResources().getDrawable(R.drawable.ic_driver));
		// A no-argument Handler is bound to the looper of the thread that creates it, here the
		// main thread, so the visibility changes in handleMessage run on the UI thread.
		final Handler handler = new Handler() {
			// Edits the fetched list in place and keeps only books whose booktypeId is "001" and
			// whose displayName contains the keyword. For example, keyword "pump" keeps a "001"
			// book named "Main pump" and drops one named "Valve", as well as any book with a
			// different type. An empty keyword keeps every "001" book, because contains("") is
			// true. A null list becomes a new empty list.
			private List<BookEntity> filterBooks(ResultHolder resultHolder, String keyword) {
				List<BookEntity> data = (List<BookEntity>) resultHolder.extra;
				List<BookEntity> removedBooks;
				if (data != null) {
					removedBooks = new ArrayList<BookEntity>();
					for (BookEntity book : data) {
						if (book.booktypeId.equals("001")) {
							if (book.displayName.contains(keyword)) {
								continue;
							}
						}
						removedBooks.add(book);
					}
					data.removeAll(removedBooks);
				} else {
					data = new ArrayList<BookEntity>();
				}
				return data;
			}
			
			public void handleMessage(android.os.Message msg) {
				ResultHolder resultHolder = new ResultHolder();
				switch (msg.what) {
				// Failure case: hide everything but the reload view, and make its button rerun
				// this load.
				case 0: // 加载失败
					loadLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					emptyBooksLayout.setVisibility(View.GONE);
					reloadButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadBooks(serie, childSerie, keyword);
						}
					});
					break;
				case 2: // 加载成功
					loadLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					// Only status 2 reaches this branch, so msg.obj holds the controller's
					// ResultHolder, with the book list in its extra field.
					resultHolder = (ResultHolder) msg.obj;
					List<BookEntity> data = filterBooks(resultHolder, keyword);
					// An empty list after filtering shows the empty-content view instead of the
					// list.
					if (data == null || data.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyBooksLayout.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyBooksLayout.setVisibility(View.GONE);
						setupBookList(searchLayout, listView, data);
					}
					break;
				}
			};
		};
		// 重置组件
		searchLayout.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		emptyBooksLayout.setVisibility(View.GONE); // 无内容界面
		
		Thread thread = new Thread() {
			public void run() {
				// A new Message has what equal to 0, so if the controller throws, including when
				// serie or childSerie is null, the handler still receives a message and shows the
				// reload view.
				Message message = new Message();
				try {
					HctController controller = new HctController(TechnicalDataActivityV4.this);
					ResultHolder resultHolder = controller.loadChildSeriesBooks(serie.id, childSerie.childSeriesId);
					// Only status 2 counts as success; every other status is reported as a
					// failure.
					switch (resultHolder.status) {
					case 2:
						message.what = 2;
						message.obj = resultHolder;
						break;
					default:
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	private void initViews() {
		loadLayout = (LinearLayout) findViewById(R.id.lyt_default_load);
		reloadLayout = (LinearLayout) findViewById(R.id.lyt_default_reload);
		reloadButton = (Button) findViewById(R.id.btn_default_reload);
		loadText = (TextView) findViewById(R.id.tv_default_load);
	}
	
	private void bindRootClick() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.lyt_parent);
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the background restores the top bar if it is hidden and closes the soft
				// keyboard.
				toggleTopLayout();
				new KeyboardUtils().hideKeyboard(v);
			}
		});
	}
	
	/**
	 * Despite the name, this never hides the bar. If lyt_top is GONE it is shown and the method
	 * returns true; otherwise it returns false. Both paths drop focus from the search input.
	 * onKeyDown uses the return value to decide whether Back was used up by showing the bar.
	 */
	private boolean toggleTopLayout() {
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.lyt_top);
		if (topLayout.getVisibility() == View.GONE) {
			topLayout.setVisibility(View.VISIBLE);
			clearInputFocus();
			return true;
		} else {
			clearInputFocus();
			return false;
		}
	}
	
	private void initTitleBar() {
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.techical_data_title_hint));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new KeyboardUtils().hideKeyboard(v);
				finish();
			}
		});
	}
	
	private void initButtons() {
		bindSeriesButton();
		bindChildSeriesButton();
		bindSearchButton();
	}
	
	private void bindChildSeriesButton() {
		Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
		childSeriesButton.setOnClickListener(new OnClickListener() {
			private void createChildSeriesPopup() {
				// A new popup is built on every click, so it always receives the current serie and
				// childSerie.
				childSeriesPopup = new SerieDetailPopup(TechnicalDataActivityV4.this, serie, childSerie, self);
			}
			
			private void showChildSeriesPopup(View v) {
				createChildSeriesPopup();
				childSeriesPopup.showAsDropDown(v);
			}
		
			@Override
			public void onClick(View v) {
				// While the update flag is set, only an information dialog appears and no popup
				// opens.
				if(BookStateStore.isUpdateBookOpen(self)){
					Builder builder = new Builder(self, R.style.Theme_AppCompat_Light_Dialog_Alert);
					builder.setTitle(R.string.dialog_default_title_hint)
					.setMessage(R.string.update_now1)
					.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					return ;
				}else{
				showChildSeriesPopup(v);
				}
			}
		});
	}
	
	private void bindSeriesButton() {
		Button seriesButton = (Button) findViewById(R.id.btn_series);
		seriesButton.setOnClickListener(new OnClickListener() {
			
			private void showSeriesPopup(View v) {
				createSeriesPopup();
				seriesPopup.showAsDropDown(v);
			}
			
			private void createSeriesPopup() {
				// Unlike the child series popup, this one is built once and then reused, so it
				// keeps the serie and childSerie it was given at first use.
				if (seriesPopup == null) {
					seriesPopup = new SeriesListPopup(TechnicalDataActivityV4.this, serie, childSerie, self);
				}
			}
			
			@Override
			public void onClick(View v) {
				if(BookStateStore.isUpdateBookOpen(self)){
					Builder builder = new Builder(self, R.style.Theme_AppCompat_Light_Dialog_Alert);
					builder.setTitle(R.string.dialog_default_title_hint)
					.setMessage(R.string.update_now1)
					.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					return ;
				}else{
					showSeriesPopup(v);
				}
			}
		});
	}
	
	private void setupInputFocus() {
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.lyt_top);
		EditText searchInput = (EditText) findViewById(R.id.et_input);

		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}
	
	private void bindSearchButton() {
		Button seriesButton = (Button) findViewById(R.id.btn_series);
		Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
		final EditText searchInput = (EditText) findViewById(R.id.et_input);
		Button searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BookStateStore.isUpdateBookOpen(self)){
					Builder builder = new Builder(self, R.style.Theme_AppCompat_Light_Dialog_Alert);
					builder.setTitle(R.string.dialog_default_title_hint)
					.setMessage(R.string.update_now1)
					.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					return ;
				}else{
					// A selection counts as present only if the button shows text, so the button
					// labels, not the serie and childSerie fields, decide whether the search may
					// run. The series hint is checked before the child series hint.
					if(seriesButton.getText().toString().equals("")){
						Toast.makeText(TechnicalDataActivityV4.this, R.string.techical_data_two_hint, Toast.LENGTH_SHORT).show();
						return;
					}
					if(childSeriesButton.getText().toString().equals("")){
						Toast.makeText(TechnicalDataActivityV4.this, R.string.techical_data_three_hint, Toast.LENGTH_SHORT).show();
						return;
					}
					toggleTopLayout();
					new KeyboardUtils().hideKeyboard(v);
					// The keyword is trimmed, so input that is only spaces becomes the empty
					// keyword and lists every "001" book.
					loadBooks(serie, childSerie, searchInput.getText().toString().trim());
				}
			}
		});
	}

	private void clearInputFocus() {
		// Focus is moved to the iv_request_focus view first, so the search field has somewhere to
		// hand focus when it clears it.
		findViewById(R.id.iv_request_focus).requestFocus();
		((EditText)findViewById(R.id.et_input)).clearFocus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled, not key repeats. If it brings the hidden top bar
		// back, the event is consumed; otherwise default Back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (toggleTopLayout()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void applyIntentSeries() {
    	Intent intent = getIntent(); 
        MachineEntity machine = (MachineEntity) intent.getSerializableExtra("MachineEntity");
        // Intent values are applied only when the machine id is not empty. A series label is set
        // only when a SerieEntity extra is present, and the child series steps run only when a
        // ChildSerieEntity extra is present.
        if(!machine.id.equals("")){
       	 	SerieEntity serie = (SerieEntity) intent.getSerializableExtra("SerieEntity");
       	 	ChildSerieEntity childSerie = (ChildSerieEntity) intent.getSerializableExtra("ChildSerieEntity");
            Button seriesButton = (Button) findViewById(R.id.btn_series);
            Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
            if(serie != null){
            	this.setSerie(serie);
                seriesButton.setText(serie.name);
            }
            if(childSerie != null){
            	this.setChildSerie(childSerie);
            	this.setupInputFocus();
            	this.setLoading(true);
                childSeriesButton.setText(childSerie.childSeriesName);
            }
        }
		
	}

	public void setChildSerie(ChildSerieEntity childSerie) {
		this.childSerie=childSerie;
	}

	public void setSerie(SerieEntity serie) {
		this.serie=serie;
	}

	public void setLoading(boolean b) {
	}

	/**
	 * Clearing this label makes the search button ask for a child series again, whatever the
	 * childSerie field still holds.
	 */
	public void clearChildSeriesText() {
		 Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
		 childSeriesButton.setText("");
	}

	public void setChildSeriesText(ChildSerieEntity childSerieEntity) {
		Button childSeriesButton = (Button) findViewById(R.id.btn_child_series);
		childSeriesButton.setText(childSerieEntity.childSeriesName);
	}
	

	public void setSeriesText(SerieEntity serie) {
		Button seriesButton = (Button) findViewById(R.id.btn_series);
		seriesButton.setText(serie.name);
	}
	
	/**
	 * 刷新输入框焦点
	 */
	public void refreshInputFocus(){
		setupInputFocus();
	}
	
	/**
	 * 检测是否更新书籍并进行更新
	 */
	public void checkAndUpdateData(){
		
		boolean isupdate;		
		
		// Reads the same flag the buttons check, so an open update blocks both the data check here
		// and every later button action.
		isupdate=BookStateStore.isUpdateBookOpen(self);
		
		UpdateChecker updateChecker = new UpdateChecker();
		// When isupdate is true, the dialog is shown and CheckUpdateTask is not started.
		if(isupdate){
			Builder builder = new Builder(self, R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder.setTitle(R.string.dialog_default_title_hint)
			.setMessage(R.string.update_now1)
			.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			
			// The update task runs only when no update flag is set. It receives string resources
			// for its content and title, the activity, true, and five null arguments.
			updateChecker.new CheckUpdateTask(R.string.debug_activity_update_data_content,
					R.string.terminal_update_data_title_2, self,
					true,null,null,null,null,null).execute(self);
		}
		
	}
	
}
