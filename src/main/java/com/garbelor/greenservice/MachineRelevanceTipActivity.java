/*
 * Shows the manuals and videos passed in for a machine before its boot password is fetched, then
 * fetches and stores that password when the user confirms. onCreate reads the intent extras,
 * builds the mixed book/video list and checks whether a book update is running. The finish button
 * starts submitPassword, which runs the request for the current machineType on a worker thread. A
 * main-thread Handler then checks the reply, saves PwdEntity records through PasswordDao and opens
 * ShowPwdActivity, passing on PING_COUNT, WHICH_SERVER and isGREEDAQ.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.machineManager.impl.Bigunit;
import com.garbelor.greenservice.machineManager.impl.SY_HotWaterMachine;
import com.garbelor.greenservice.machineManager.impl.JYHotWaterMachineView;
import com.garbelor.greenservice.machineManager.impl.MutipleMachineView;
import com.garbelor.greenservice.model.BigUnitEntity;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.BootPasswordEntity;
import com.garbelor.greenservice.model.IndustryEntity;
import com.garbelor.greenservice.model.JYHotWaterMachineEntity;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.MutipleMachineEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.RelevanceEntity;
import com.garbelor.greenservice.model.SYHotWaterMachineEntity;
import com.garbelor.greenservice.model.SubmitBigUnitInfoEntity;
import com.garbelor.greenservice.ui.widget.ListViewIsChildOfScrollView;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.UpdateChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 跳转到密码页面之前显示相应关联的说明书或视频等相关资料
 * 
 * **/
public class MachineRelevanceTipActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Request data read from the "PwdEntity" extra. It is sent as-is and also serves as the
	 * template for the records saved after a reply.
	 */
	private PwdEntity pwdEntity;
	private List<RelevanceEntity.BookClass> bookList;
	private List<RelevanceEntity.VedioClass> vedioList;
	/**
	 * Books first, then videos, as plain Objects. RelevanceAdapter tells them apart with
	 * instanceof.
	 */
	private List<Object> relevanceList;
	/**
	 * Read from "MachineType" (default 0). It decides which machine extra initData reads and which
	 * request submitPassword sends; the cases are 0 to 4.
	 */
	private int machineType;
	/**
	 * Created in onCreate and used only by the reply Handler in submitPassword.
	 */
	private PasswordDao passwordDao;
	private MachineRelevanceTipActivity thisActivity;
    private LocationEntity location;
    private IndustryEntity industry;
    private MutipleMachineView mutipleView;
	
	/**多发多供机*/
	private MutipleMachineEntity mutipleMachine;
	private JYHotWaterMachineView jyView;
    private JYHotWaterMachineEntity jyMachine;
	private SY_HotWaterMachine syHotWaterMachine;
	private SYHotWaterMachineEntity syMachine;
	/**
	 * Assigned in initViews. submitPassword makes it unclickable while a request is in flight.
	 */
	Button finishButton;
	private Bigunit bigUnit;
	private BigUnitEntity bigUnitEntity;
	
	/**透传给密码页面的PING_COUNT*/
	public int pingCount = 0;
	/**透传给密码页面的WHICH_SERVER*/
	private boolean whichServer = false;
	/**isGREEDAQ标志*/
	private boolean isGreedaq;
	
	@Override
	public void onClick(View v) {
		// The back button just closes the screen. The finish-reading button sends the password
		// request built from the intent data.
		switch(v.getId()){
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.finish_read_btn:
				submitPassword(this.pwdEntity);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relevance_tip_layout);
		thisActivity = this;
		applyBackground();
		// initData must run before initViews, because the adapter is built from relevanceList,
		// which initData fills.
		initData();
		initViews();
		passwordDao = new PasswordDao(this);
		checkUpdate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
 
	private void submitPassword(final PwdEntity pwdEntity){

		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.pb_loadings);
		// Blocking clicks stops a second tap from starting a second request thread. Every Handler
		// message turns clicking back on, so it is never left blocked.
		finishButton.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		
		MobclickAgent.onEvent(this, "Submit_start_pwd");
		
		// Created while onClick runs on the main thread, so handleMessage runs there too and may
		// touch views. what 0 means failure; what 2 carries the ResultHolder.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(android.os.Message msg) {
				finishButton.setClickable(true);
				progressBar.setVisibility(View.GONE);
				
				// Records collected here are both saved and sent to ShowPwdActivity. On a failed
				// reply it stays empty, because the method returns first.
				ArrayList<PwdEntity> pwdList = new ArrayList<PwdEntity>();
				ResultHolder result = new ResultHolder();
				
				switch(msg.what){
					case 0:
						Toast toast = Toast.makeText(MachineRelevanceTipActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT);
						toast.show();
						break;
					case 2:
						// The success flag decides which type result.extra is cast to:
						// SubmitBigUnitInfoEntity when true, BootPasswordEntity when false.
						result = (ResultHolder)msg.obj;
						if(result.success){// 大机返回页面
							SubmitBigUnitInfoEntity en = (SubmitBigUnitInfoEntity) result.extra;
							// A statusCode other than "0" ends here without saving or navigating.
							// An empty unitMsg shows the generic network-error toast; otherwise
							// unitMsg itself is shown.
							if(!en.statusCode.equals("0")){
								if(!en.statusCode.equals("0")){
									if(en.unitMsg.equals("")){
										if(en.unitMsg.equals("")){
											Toast toast1 = Toast.makeText(MachineRelevanceTipActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT);

											toast1.show();
											return;
										}
									}else{
										Toast toast1 = Toast.makeText(MachineRelevanceTipActivity.this, en.unitMsg, Toast.LENGTH_SHORT);

										toast1.show();
										return;
								}
								}
							}
							// The big-unit reply stores one record, the mutated request entity,
							// keeping only the first code: stripeCode "A1,A2" becomes "A1". It is
							// marked isBigUnit "1" and finished "0".
							pwdEntity.date = AppUtil.getDateTimeStamp();
							pwdEntity.identityCode = bigUnitEntity.identityCode;
							pwdEntity.isBigUnit="1";
							pwdEntity.time = AppUtil.getTimeOfDay();
							pwdEntity.stripeCode = pwdEntity.stripeCode.split(",")[0];
							pwdEntity.sparebootPwd = "";
							pwdEntity.finished = "0";
							pwdEntity.industry = industry.name;
							pwdList.add(pwdEntity);
							passwordDao.insertAll(pwdList);
						}else{//小机返回页面
							BootPasswordEntity entity = (BootPasswordEntity)result.extra;
							// Same rule as the big-unit branch, using bootMsg. Only statusCode "0"
							// reaches the record-building loop.
							if(!entity.statusCode.equals("0")){
								if(!entity.statusCode.equals("0")){
							   if(entity.bootMsg.equals("")){
								   if(entity.bootMsg.equals("")){
										Toast toast1 = Toast.makeText(MachineRelevanceTipActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT);
								
										toast1.show();
										return;
								   }
							   }else{
								   Toast toast1 = Toast.makeText(MachineRelevanceTipActivity.this, entity.bootMsg, Toast.LENGTH_SHORT);
		
									toast1.show();
									return;
							    }
								}
							}else{
							
							// One record is built and stored for each comma-separated code in stripeCode.
							// All records share the request fields, the industry and the location.
							String codeArray[] = pwdEntity.stripeCode.split(",");
							// Passwords are matched to codes by index, so bootPwd needs at least
							// as many comma-separated parts as stripeCode. For example, bootPwd
							// ["1","2"] splits into [“1" and "2"], which the replace calls reduce
							// to 1 and 2.
							String pwdArray[] = entity.bootPwd.split(",");
							for(int i = 0 ;i < codeArray.length; i++){
								PwdEntity e = new PwdEntity();
								e.phone = pwdEntity.phone;
								e.street = pwdEntity.street;
								e.projectName = pwdEntity.projectName;
								e.ownerName = pwdEntity.ownerName;
								e.ownerPhone = pwdEntity.ownerPhone;
								e.remark = pwdEntity.remark;
								e.note = pwdEntity.remark;
								e.stripeCode = codeArray[i];
								e.industry = industry.name;
								e.province = location.getProvince();
								e.city = location.getCity();
								e.district = location.getDistrict();
								e.date = AppUtil.getDateTimeStamp();
								// Strips the JSON-array brackets and quotes left on each piece
								// after splitting on commas.
								e.openPassword = pwdArray[i].replace("[", "").replace("]", "").replace("\"","");
								e.time = AppUtil.getTimeOfDay();
								e.stripeCode = codeArray[i];
								e.sparebootPwd = "";
								pwdList.add(e);
							}
							passwordDao.insertAll(pwdList);
							}
						}
						
						//显示跳转到密码群显示Activity
						Intent intent = new Intent();
						intent.setClass(MachineRelevanceTipActivity.this, ShowPwdActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("pwdlist", pwdList);
						bundle.putBoolean("isGREEDAQ", isGreedaq);
						intent.putExtras(bundle);
						
						intent.putExtra("PING_COUNT", pingCount);
						intent.putExtra("WHICH_SERVER", whichServer);
						startActivity(intent);
						// Finishing means Back from the password list does not return to this
						// screen.
						finish();
						break;
					default:
						break;
				}
			}		
		};
		
		new Thread(){
			@Override
		    public void run() {
		    	
			    // A new Message has what 0, so any path that does not set it is reported as a
			    // network error.
			    Message msg = new Message();
				try {
					// 联网
					HctController mcontroller;
					mcontroller = new HctController(
							MachineRelevanceTipActivity.this);
					ResultHolder result = new ResultHolder();
					// An unlisted machineType leaves result as a fresh ResultHolder.
					switch (machineType) {
					case 4://大机
						result = bigUnit.getPwdResult(pwdEntity,
								location, whichServer,bigUnitEntity);
						break;
					case 0:// 小机
						// Small machines call HctController directly with the location pieces and
						// the request fields. The empty strings fill parameters this path does not
						// set.
						result = mcontroller.getBootPassword(pwdEntity.phone,
								pwdEntity.stripeCode, location.getmGpsLocation(),
								location.getmBaseLocation(),
								location.getmWifiLocation(),
								location.getProvince_loc(),
								location.getCity_loc(), location.getProvince(),
								location.getCity(), location.getDistrict(),
								pwdEntity.street, pwdEntity.projectName, pwdEntity.ownerName,
								pwdEntity.ownerPhone, pwdEntity.remark,
								pwdEntity.industry,"", "",
										"", "",
										"", "",
										"", "","","",
										location.getmLatitude()+"",
										location.getmLongitude()+"", "", 
										whichServer);break;
					case 1:// 多发多供机
						result = mutipleView.buildRequest(pwdEntity,
								location, whichServer,mutipleMachine);break;
					case 2:// 晶元机
						result = jyView.buildRequest(pwdEntity, location,
								whichServer,jyMachine);break;
					case 3:// 神源机
						result = syHotWaterMachine.getPwdResult(pwdEntity,
								location, whichServer,syMachine);break;
					default:
					}
					// Only status 2 is forwarded with its ResultHolder. Any other status, or any
					// exception, becomes what 0.
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}
				// Always sent, even after an exception, so the button and progress bar are always
				// restored.
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	
	private void initData() {
		relevanceList = new ArrayList<Object>();
		Intent intent = getIntent();
		pwdEntity = (PwdEntity)intent.getParcelableExtra("PwdEntity");
		// The extras read below depend on this value. Extras for the other machine types stay
		// null.
		machineType = intent.getIntExtra("MachineType", 0);// 对应的机型
		switch (machineType) {
		case 4:
			bigUnitEntity = (BigUnitEntity) intent
					.getSerializableExtra("bigunit");
			break;
		case 0:

			break;
		case 1:
			mutipleMachine = (MutipleMachineEntity)intent.getSerializableExtra("mutipleMachine");
			break;
		case 2:
			jyMachine = (JYHotWaterMachineEntity) intent.getSerializableExtra("jy_HotWaterMachine");
			break;
		case 3:
			syMachine = (SYHotWaterMachineEntity) intent.getSerializableExtra("sy_HotWaterMachine");
			break;
		}
		
		// PING_COUNT and WHICH_SERVER are not used here. They are copied into the intent for
		// ShowPwdActivity, and whichServer also goes to every request.
		pingCount = getIntent().getIntExtra("PING_COUNT", 0);
		whichServer = getIntent().getBooleanExtra("WHICH_SERVER", false);
		bookList= (List<RelevanceEntity.BookClass>) intent.getSerializableExtra("bookList");
		vedioList= (List<RelevanceEntity.VedioClass>) intent.getSerializableExtra("vedioList");
		location = (LocationEntity)getIntent().getSerializableExtra("locationEntity");
		industry = (IndustryEntity)getIntent().getSerializableExtra("industryEntity");
		isGreedaq = getIntent().getBooleanExtra("isGREEDAQ", false);
		
		// Null and empty lists are skipped, so the list may end up empty.
		if(bookList != null && bookList.size() != 0){
			for(RelevanceEntity.BookClass book : bookList){
				relevanceList.add(book);
			}
		}
		if(vedioList != null && vedioList.size() != 0){
			for(RelevanceEntity.VedioClass vedio : vedioList){
				relevanceList.add(vedio);
			}
		}
		// Request helpers are built for every machine type, whichever one machineType picks.
		mutipleView = new MutipleMachineView(this);
        syHotWaterMachine = new SY_HotWaterMachine(this);
        jyView = new JYHotWaterMachineView(this);         
        bigUnit = new Bigunit(this);
	}
	
	/***
	 * 初始化界面资源 
	 * **/
	private void initViews() {
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);	
		
		/**设置ScrollView滚动到最顶层*/
		scrollView.smoothScrollTo(0, 0);
		
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		ImageButton backButton = (ImageButton)findViewById(R.id.btn_back);
		finishButton = (Button)findViewById(R.id.finish_read_btn);
		ListViewIsChildOfScrollView lv = (ListViewIsChildOfScrollView)findViewById(R.id.relevance_lv);
		// The adapter keeps the relevanceList reference, so it shows exactly what initData
		// gathered.
		lv.setAdapter(new RelevanceAdapter(this, relevanceList));
		titleView.setText(R.string.relevance_materials);
	
		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}
	
	/**
	 * Renders each relevance item as a row with an icon. A tap opens a locally stored book or
	 * starts VideoPartsActivity for a video.
	 */
	class RelevanceAdapter extends BaseAdapter{

		private Context context;
		private List<Object> items;
		private LibraryDao libraryDao;
		
		public RelevanceAdapter(Context context,List<Object> items){
			this.context = context;
			this.items = items;
			this.libraryDao = new LibraryDao(context);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row position doubles as the id, since items carry no numeric key here.
			return i;
		}

		class ViewHolder{
			TextView nameView;
			LinearLayout container;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup root) 
		{
			
			final Object item =  items.get(i);
			ViewHolder holder = null;
			
			// Recycled rows reuse the ViewHolder stored in the tag, skipping inflation and
			// findViewById.
			if(view == null){
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.item_related_book_item, null);
					
				holder.nameView = (TextView)view.findViewById(R.id.related_book_name);
				holder.container = (LinearLayout)view.findViewById(R.id.related_book_item);
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			
			Drawable drawable = null;
			
			// The click listener is set again on every bind, so a recycled row always acts on its
			// current item.
			if(item instanceof RelevanceEntity.BookClass){
				
				drawable = getResources().getDrawable(R.drawable.book_icon);
				// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
				// drawable's minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
				holder.nameView.setCompoundDrawables(drawable, null, null, null);
				holder.nameView.setText(((RelevanceEntity.BookClass)item).getBookName());
				holder.container.setOnClickListener(new OnClickListener() {
					@Override 
					public void onClick(View v) {
						// While a book update is in progress, the book is not opened. The same
						// notice dialog as checkUpdate is shown instead.
						if(BookStateStore.isUpdateBookOpen(context)){//处于更新图书状态
							AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
							builder.setTitle(R.string.dialog_default_title_hint);
							builder.setMessage(R.string.update_now1);
							builder.setPositiveButton(R.string.dialog_confirm_hint,
					        		new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.dismiss();
				                        }
				                    });
							Dialog dialog = builder.create();
					        dialog.show();
					        return;
						}
						String bookId = ((RelevanceEntity.BookClass)item).getBookId();
						try {
							BookListEntity.BookEntity book = libraryDao.findBookById(bookId);
							// The book opens only if LibraryDao reports it present. Otherwise the
							// relevance_tip toast is shown.
							if(libraryDao.bookExists(book)){//该本书存在
									BookOpenHelper bookOpenHelper = new BookOpenHelper();
									bookOpenHelper.openBook((Activity)context, book,true);
							}else{
								Toast.makeText(context, R.string.relevance_tip, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
		    }else if(item instanceof RelevanceEntity.VedioClass){
		    	drawable = getResources().getDrawable(R.drawable.vedio_icon);
		    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
				holder.nameView.setCompoundDrawables(drawable, null, null, null);
				holder.nameView.setText(((RelevanceEntity.VedioClass)item).getVedioName());
				holder.container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The video screen gets the id and the name of the tapped item.
						Intent intent = new Intent(context, VideoPartsActivity.class);
						intent.putExtra("videoId", ((RelevanceEntity.VedioClass)item).getVedioId());
						intent.putExtra("videoName", ((RelevanceEntity.VedioClass)item).getVedioName());
						startActivity(intent);
					}
				});
		    }
			return view;
		}
		
	}
	
	/**检查图书更新*/
	public void checkUpdate(){
		// If the update flag is set, only the notice dialog is shown. Otherwise CheckUpdateTask
		// runs with this activity as its context and its execute argument.
		boolean bUpdating = BookStateStore.isUpdateBookOpen(thisActivity);
    	UpdateChecker updateChecker = new UpdateChecker();
    	if( bUpdating ){// 处于更新状态
    		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder.setTitle(R.string.dialog_default_title_hint);
			builder.setMessage(R.string.update_now1);
			builder.setPositiveButton(R.string.dialog_confirm_hint,
	        		new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
			Dialog dialog = builder.create();
	        dialog.show();
    	}else{
			//检测图书更新
    		updateChecker.new CheckUpdateTask(R.string.debug_activity_update_data_content,
					R.string.terminal_update_data_title_2, thisActivity,
					true, null, null, null, null, null).execute(thisActivity);
    	}
	}
}
