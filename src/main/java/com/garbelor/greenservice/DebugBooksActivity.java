/*
 * Shows the columns of books for the machine passed in the MachineEntity extra. onCreate sets the
 * title from the machine's series, then loadBooks fetches book clicks on a worker thread. Whether
 * or not that succeeds, it calls showBooks, which fetches columns for the machine and keyword on
 * another thread and binds them to a ColumnBookAdapter. Both steps share the loading and reload
 * overlays: loading shows while a thread runs, and reload appears only when the column fetch
 * fails. The search box reruns loadBooks with the typed keyword, or with an empty keyword when the
 * box is cleared.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BookClickListEntity;
import com.garbelor.greenservice.model.ColumnListEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.ui.adapter.ColumnBookAdapter;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;

public class DebugBooksActivity extends BaseActivity {

	private void loadBooks(final MachineListEntity.MachineEntity machine, final String keyword) {
		
		final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLayout = (LinearLayout) findViewById(R.id.lyt_default_list_reload);
		
		// A failed or throwing book-click fetch still reaches showBooks, with null clicks, so the
		// columns always load.
		final Handler h = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 2: {
					loadingLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					
					result = (ResultHolder)msg.obj;
					BookClickListEntity bookClickList = (BookClickListEntity)result.extra;
					showBooks(machine, keyword, bookClickList);
				}
					break;
				case 0: {
					loadingLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					showBooks(machine, keyword, null);
				}
					break;
					
				default:
					break;
				}
			}
		};
		
		// The overlay is shown before the thread starts; both handler branches hide it again
		// before showBooks shows it anew.
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		
		Thread t = new Thread() {

			public void run() {
				Message m = new Message();
				try {
					HctController ctrl = new HctController(DebugBooksActivity.this);
					ResultHolder result = ctrl.getBookClicks(machine.id);
					if (result.status == 2) {
						m.what = result.status;
						m.obj = result;
					} else {
						m.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendMessage(m);
			}
		};
		
		t.start();
	}
	
	/**
	 * The keyword decides the filtering in bindColumns; bookList is only passed through to the
	 * adapter and to the reload button.
	 */
	private void showBooks(final MachineListEntity.MachineEntity machine, final String keyword, final BookClickListEntity bookList) {
		
		final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.lyt_default_list_load);
		final LinearLayout reloadLayout = (LinearLayout) findViewById(R.id.lyt_default_list_reload);
		Button reloadBtn = (Button) findViewById(R.id.btn_default_list_reload);
		
		final Handler h = new Handler() {
			
			private void addHintEntry(ArrayList<ColumnListEntity.ColumnEntity> list){
				// The hint entry has only its name set and is always appended last.
				ColumnListEntity.ColumnEntity column = new ColumnListEntity.ColumnEntity();
				column.name = getString(R.string.technical_service_book_hint);
				list.add(column);
			}
			
			// With a keyword, columns whose dataList is null or empty are dropped before the hint
			// is appended; without one, all columns are kept. E.g. A with 3 items, B with 0 and C
			// with null: keyword pump gives [A, hint], an empty keyword gives [A, B, C, hint].
			private void bindColumns(ArrayList<ColumnListEntity.ColumnEntity> list, MachineListEntity.MachineEntity machine, String keyword, BookClickListEntity bookList) {
				View container = DebugBooksActivity.this.findViewById(R.id.lyt_parent);
				ListView bookListView = (ListView) container.findViewById(R.id.lst_default_list);
				bookListView.setVisibility(View.VISIBLE);
				if(!keyword.equals("")){
					list = filterColumns(list);
					addHintEntry(list);
					new ColumnBookAdapter(DebugBooksActivity.this, container, bookListView, list, machine, bookList);
				}else if(keyword.equals("")){
					addHintEntry(list);
					new ColumnBookAdapter(DebugBooksActivity.this, container, bookListView, list, machine, bookList);
				}
				
			}
			
			private ArrayList<ColumnListEntity.ColumnEntity> filterColumns(ArrayList<ColumnListEntity.ColumnEntity> list){
				ArrayList<ColumnListEntity.ColumnEntity> result = new ArrayList<ColumnListEntity.ColumnEntity>();
				for(ColumnListEntity.ColumnEntity column: list){
					if(column.dataList != null){
						if(column.dataList.size() > 0){
							result.add(column);
						}
					}
				}
				return result;
			}
			
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				
				switch (msg.what) {
				case 2: {
					loadingLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					
					result = (ResultHolder)msg.obj;
					@SuppressWarnings("unchecked")
					ArrayList<ColumnListEntity.ColumnEntity> columnList = (ArrayList<ColumnListEntity.ColumnEntity>)result.extra;
					bindColumns(columnList, machine, keyword, bookList);
				}
					break;
				case 0: {
					loadingLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE);
					
					// The reload button reruns only showBooks with the same bookList, so book
					// clicks are not fetched again. Each failure replaces the button's previous
					// listener.
					reloadBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showBooks(machine, keyword, bookList);
						}
					});
				}
					break;
					
				default:
					break;
				}
			}
		};
		
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Consume clicks so they don't reach the views underneath
			}
		});
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Consume clicks so they don't reach the views underneath
			}
		});
		
		loadingLayout.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		
		Thread t = new Thread() {

			public void run() {
				// If the fetch throws, m keeps what 0, so the reload overlay is shown as for any
				// status other than 2.
				Message m = new Message();
				try {
					HctController ctrl = new HctController(DebugBooksActivity.this);
					ResultHolder result = ctrl.loadColumnsForMachine(machine, keyword);
					if (result.status == 2) {
						m.what = result.status;
						m.obj = result;
					} else {
						m.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendMessage(m);
			}
		};
		
		t.start();
	}
	
	private void initHeader() {
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new KeyboardUtils().hideSoftInput(v);
				DebugBooksActivity.this.finish();
			}
		});
		
		// The title is set synchronously from loadSerie on the main thread; a null series leaves
		// the layout's own title text.
		MachineListEntity.MachineEntity machine = (MachineListEntity.MachineEntity)getIntent().getSerializableExtra("MachineEntity");
		TextView title = (TextView)findViewById(R.id.tv_title);
		HctController controller = new HctController(this);
		SerieListEntity.SerieEntity serie = controller.loadSerie(machine.seriesId);
		if(serie != null){
			title.setText(serie.name);
		}
	}
	
	private void loadDefaultBooks(){
		MachineListEntity.MachineEntity machine = (MachineListEntity.MachineEntity)getIntent().getSerializableExtra("MachineEntity");
		loadBooks(machine, "");
	}
	
	/**
	 * Focus moves to the search icon before the input clears its own focus, so the focus lands
	 * outside the box.
	 */
	private void clearSearchFocus() {
		ImageView searchIcon = (ImageView) findViewById(R.id.iv_search_icon);
		searchIcon.requestFocus();

		EditText searchInput = (EditText) findViewById(R.id.et_search_input);
		searchInput.clearFocus();
	}
	private void initSearch(){
		final MachineListEntity.MachineEntity machine = (MachineListEntity.MachineEntity)getIntent().getSerializableExtra("MachineEntity");
		
		final EditText searchInput = (EditText) findViewById(R.id.et_search_input);
		final ImageButton clearBtn = (ImageButton) findViewById(R.id.btn_clear);
		
		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the trimmed text is non-empty.
				String kw = searchInput.getText().toString().trim();
				if (kw.equals("")) {
					clearBtn.setVisibility(View.GONE);
				} else {
					if(kw.equals("")){
						
					}else{
						clearBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		searchInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean accepted = false;
				switch (keyCode) {
				// 84 is KeyEvent.KEYCODE_SEARCH, so search, unknown and Enter keys all submit.
				// Returning true for them keeps the input from handling the key itself.
				case 84:
				case KeyEvent.KEYCODE_UNKNOWN: 
				case KeyEvent.KEYCODE_ENTER: {
					String input = searchInput.getEditableText().toString().trim();
					if(!input.equals("")){
						loadBooks(machine, input);
					}else if(input.equals("")){
						loadDefaultBooks();
					}
					
					new KeyboardUtils().hideSoftInput(v);
					clearSearchFocus();

					accepted = true;
				}
					break;
				default:
					break;
				}
				return accepted;
			}
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setText fires the watcher, which hides the clear button, before the default list
				// is reloaded.
				searchInput.setText("");
				loadDefaultBooks();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_books);
		applyBackground();
		
		initHeader();
		
		loadDefaultBooks();
		
		initSearch();
		
		initInstallInfo();
	}
	
	private void initInstallInfo() {
		TextView install_field = (TextView) findViewById(R.id.install_info);
		// Five leading spaces indent the text.
		install_field.setText("     " + getString(R.string.debug_books_install_info));
		View ll_install_info = findViewById(R.id.lyt_install_info);
		ll_install_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DebugBooksActivity.this, InstallInfosActivity.class);
				
				// The barcode is read from the intent at click time and joined to a string, so a
				// null barcode is sent as the text null.
				intent.putExtra("barCodeId",""+((MachineListEntity.MachineEntity)getIntent().getSerializableExtra("MachineEntity")).barcode);
				
				
				
				DebugBooksActivity.this.startActivity(intent);
			}
		});
	}
}
