/*
 * Base class for the app's screens. After setContentView, a subclass calls buildActivity, which
 * can first put a TitleFragment into the topBarBase container. It then runs init, initView,
 * bindAction and bindData in that order.
 */
package com.privivio.juba.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.privivio.juba.R;
import com.privivio.juba.app.Ju8Application;

/**
 * 抽象类,解决activityu界面基本的程序初始化
 * <p>为继承类中提供了3个抽象方法,和三个操作方法<p>
 *  <p>buildActivity(Context)<p>
 *  <p>buildActivity(Context,String)<p>
 *  <p>buildActivityNoTitle(Context)<p>
 *
 */

public abstract class BaseActivity extends Activity {

	/** 异步显示对话框Dialog */
	protected Dialog loadingDialog;
	/** ju8application对象 */
	protected Ju8Application application;
	
	/**
	 * init replaces this value with the application context once buildActivity runs.
	 */
	public BaseActivity(){
		application = (Ju8Application) getApplication();
	}
	
	/**
	 * 初始化标题栏部分,包括返回的按钮,标题title
	 * @param titile_name 头部标题部分
	 */
	protected void initTitleBar(String titile_name) {
		Bundle args = new Bundle();
		args.putString("title_name", titile_name);
		TitleFragment titlefragment = new TitleFragment();
		titlefragment.setArguments(args);
		  
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// R.id.topBarBase must exist in the layout already set, so setContentView has to come
		// before buildActivity; replace keeps one title fragment per call.
		ft.replace(R.id.topBarBase,titlefragment).commit();
	}

	/**
	 * 初始化控件,及相关变量,然后设置事件监听控件类,得到其他Activity
	 * 传来的数据,并设遣到控件控件上
	 * @param context 上下文
	 */
	protected void buildActivity(Context context){
		//1 初始化一些基本的对象,和数据
		init(context);
		//2 对感兴趣的控件进行初始化
		initView();
		//3 对控件依次进行独立的时间监听
		bindAction();
		//4 然后调用程序块
		bindData();
	}
	
	/**
	 * 初始化Application对象
	 * @param context 上下文
	 */
	private void init(Context context) {
		application = (Ju8Application) context.getApplicationContext();
	}

	/**
	 * 初始化标题栏和执行后续的程序
	 * @param context  上下文
	 * @param titlename 标题名字
	 */
	protected void buildActivity(Context context,String titlename) {
		// The title is added before the views are built; the fragment transaction is committed
		// asynchronously.
		initTitleBar(titlename);
		this.buildActivity(context);
	}
	
	/**
	 * 执行后续的程序(类似于buildActivity(Context context),也不要标题)
	 * @param context 上下文
	 */
	protected void buildActivityNoTitle(Context context){
		buildActivity(context);
	}
	
	/**
	 * Called in this order: initView finds views, bindAction attaches listeners to them, and
	 * bindData fills them from the intent or from defaults.
	 */
	protected abstract void initView();
	
	protected abstract void bindAction();

	protected abstract void bindData();
	
	/**
	 * 界面销毁时关闭仍在显示的加载框,以免窗口泄漏,也免得之后到达的回复在已关闭的窗口上关闭它时出错
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	

}
