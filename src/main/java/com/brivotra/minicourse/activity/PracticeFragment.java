/*
 * Loads the multiple-choice questions for one video from a SOAP service, shows them in a list
 * through PracticeFramentAdapter, and on submit sends the wrong answers back to the server.
 * newInstance puts the video, class and account ids and the teacher flag into the arguments; with
 * no account id it sets no arguments, and onCreateView then shows only a message. HttpUrlAsyncTask
 * does both network jobs and picks between fetching and submitting by the shared isSubit flag, so
 * that flag must be set before execute is called. onPostExecute builds a new adapter from mList
 * after each run and, after a successful submit, switches it into submitted mode.
 */
package com.brivotra.minicourse.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.adapter.PracticeFramentAdapter;
import com.brivotra.minicourse.bean.FQuestionBean;
import com.brivotra.minicourse.bean.PracticeQuestionBean;
import com.brivotra.minicourse.bean.SQuestionBean;
import com.brivotra.minicourse.tool.ConnectInternet;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 
 *     结合题目列表适配器的使用
 */
public class PracticeFragment extends Fragment implements View.OnClickListener{

	/**
	 * 习题页上的按钮
	 */
	private Button btn_submit;
	/**
	 * 习题列表
	 */
	private ListView mListView;
	/**
	 * 把数据存取到题目原型
	 */
	private List<PracticeQuestionBean> mList;
	/**
	 * 把提交数据存到服务器的原型
	 */
	private List<SQuestionBean> mSQuestionList;
	/**
	 * 把提交错题存到服务器的的原型
	 */
	private List<FQuestionBean> mFQuestionList;
	/**
	 * 把查询题目数据和那些错题添加到服务器的数据的自定义网络连接工具
	 */
	private HttpUrlAsyncTask mHttpUrlAsyncTask;
	/**
	 * 是否提交了的标记
	 */
	private Boolean isSubit = false;
	/**
	 * 用于没有登录或者是教师进入显示没有习题
	 */
	private RelativeLayout mLayout;
	/**
	 * 用于没有登录或者是教师进入无习题时显示的内容
	 */
	private TextView tv_title;
	/**
	 * 设置 是否有登录即从视频页跳转过来的值
	 */
	private static Boolean isLand;
	/**
	 * 设置 选中的数据，上交给服务器的
	 */
	private List<PracticeQuestionBean> selectList;
	/**
	 * 习题页的适配器代理类
	 */
	private PracticeFramentAdapter mPracticeFramentAdapter;
	/**
	 * 用于TAG
	 */
	private final static String TAG = "PracticeFragment(习题练习)";

	

	/**
	 * 设置监听
	 */
	private void setListener() {
		btn_submit.setOnClickListener(this);
	}
	
	
		
	/**
	 * <p>
	 * 完成Fragment的实例化,并把其视图返回
	 * <p/>
	 * 1、Boolean类型的老师标志 @param isTeacher入 
	 * 2、int类型的视频标志@param vedioID入 
	 * 3、int类型的课程标志@param classID入
	 * 4、String类型的用户id标志@param accountID入
	 */
	static public PracticeFragment newInstance(Boolean isTeacher,int vedioID,int classID,String accountID,LayoutInflater inf){
		
		PracticeFragment eFragment  = new PracticeFragment();
		
		// A null account id leaves the fragment without arguments, and onCreateView treats missing
		// arguments as not logged in; any other value, even an empty string, counts as logged in.
		if(accountID==null){
			isLand = false;
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("vedioID", vedioID);
			bundle.putInt("classID", classID);
			bundle.putString("accountID", accountID);
			bundle.putBoolean("isTeacher", isTeacher);
			/**
			 * 设置其参数
			 */
			eFragment.setArguments(bundle);
			isLand = true;
		}
		
		return eFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		/**
		 * 根据现有的布局（pager_practice.xml）来生成View对象
		 */
		View view = inflater.inflate(R.layout.pager_practice, container,false);
		
		initView(view);
		// Worked out from this fragment's own arguments, so the result does not depend on which
		// newInstance call last wrote the static field shared by all instances.
		isLand = getArguments() != null;
		
		if(!isLand){
			/**
			 * 隐藏提交按钮
			 */
			mLayout.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
			tv_title.setText("未登录或教师不可以做习题的哦！");
		}else{
			/**
			 * 教师隐藏提交按钮，学生显示提交按钮，然后加载习题
			 */
			if(getArguments().getBoolean("isTeacher")){
				btn_submit.setVisibility(View.GONE);
			}else{
				btn_submit.setVisibility(View.VISIBLE);
			}
			
			// With no parameters and isSubit still false, the task takes the fetch branch of
			// doInBackground and fills mList for the vedioID argument.
			mHttpUrlAsyncTask = new HttpUrlAsyncTask();
			mHttpUrlAsyncTask.execute();
		}
		/**
		 * 设置其监听
		 */
		setListener();	
		return view;
	}

	/**
	 * 初始化其视图
	 * @param view
	 */
	private void initView(View view) {
		btn_submit = (Button)view.findViewById(R.id.practice_submit_btn);
		mListView = (ListView)view.findViewById(R.id.practice_listView);
		mLayout = (RelativeLayout)view.findViewById(R.id.practice_else_ll);
		tv_title = (TextView)view.findViewById(R.id.practice_title_tv);
	}
	

	/**
	 * 设置数据
	 * @param obj 服务数据
	 */
	private void setData(SoapObject obj){

		// mList is replaced before parsing. If the response is null or a field is missing, the
		// exception is logged and mList keeps only the questions parsed before the failure,
		// possibly none; onPostExecute shows the no-questions message when it is empty.
		mList = new ArrayList<PracticeQuestionBean>();
		try{	
			if(obj.getPropertyCount()>-1){
			for(int i=0;i<obj.getPropertyCount();i++){
				PracticeQuestionBean mBean = new PracticeQuestionBean();
				// Each property of the response is one question object with subject, a to d,
				// answer and q_id fields.
				SoapObject childObj = (SoapObject) obj.getProperty(i);
				//把从服务器获取数据添加到了list里
				mBean.setTitle(childObj.getProperty("subject").toString());
				mBean.setSelectA(childObj.getProperty("a").toString());
				mBean.setSelectB(childObj.getProperty("b").toString());
				mBean.setSelectC(childObj.getProperty("c").toString());
				mBean.setSelectD(childObj.getProperty("d").toString());
				mBean.setAnswer(childObj.getProperty("answer").toString());
				// A q_id that is not a number throws here and ends parsing at this question,
				// because the catch sits outside the loop.
				int id = Integer.parseInt(childObj.getProperty("q_id").toString());
				
				/**
				 * 传题目的ID封装
				 */
				mBean.setID(id);
				
				mList.add(mBean);
			}
			
			}else{
				return ;
			}
		}catch(Exception e){
			Log.i(TAG, "Exception"+e);
		}
		
	}
	
	
	/**
	 * <p>
	 * 改变提交到服务器的习题的格式，用他来获取正确题目
	 * 本地（JSON）
	 * <p/>
	 */
	private String getmSQuestionListString(){
		
		//打印当前选择题目的数据
		for(int j=0;j<selectList.size();j++){
			Log.i(TAG, selectList.get(j).getSelectAnswer()+"");
		}
	
		// Pairs mList index i with selectList index i, so both lists must have the same length and
		// order; onClick checks the length first. Records go into mSQuestionList, which onClick
		// recreates before each submit, so repeated submits do not pile up.
		for (int i = 0; i < mList.size(); i++) {
			SQuestionBean mBean = new SQuestionBean();
			mBean.setQuestionID(mList.get(i).getID());
			mBean.setVideoID(getArguments().getInt("vedioID"));
			mBean.setSelectID(selectList.get(i).getSelectAnswer());
			mBean.setUserID(getArguments().getString("accountID"));
			Log.e(TAG, "用户id"+getArguments().getString("accountID"));
			mSQuestionList.add(mBean);
		}	
		
		//把数据转换成服务器接受的字符串
		Gson gson = new Gson();
		//把对象转换成json串
		String s = gson.toJson(mSQuestionList);
		
		return s;
	}
	/**
	 * <p>
	 * 改变提交到服务器的错题的格式，用他来获取正确题目
	 * 本地（JSON）
	 * <p/>
	 */
	private String getmFQuestionListString(){
		// Keeps only questions whose stored answer does not equal the selected one. For example,
		// five questions with two mismatches give a JSON array of two records, and all correct
		// answers give an empty array.
		mFQuestionList = new ArrayList<FQuestionBean>();
		//比较其提交的值和本地值，如果偶不相同
		for(int i=0;i<mList.size();i++){			
			
			//当前选中的和当前的答案不相同时
			if(!mList.get(i).getAnswer().equals(selectList.get(i).getSelectAnswer())){
				FQuestionBean mBean = new FQuestionBean();
				mBean.setCid(getArguments().getInt("classID"));
				mBean.setErrOpt(selectList.get(i).getSelectAnswer());
				mBean.setUid(getArguments().getString("accountID"));
				mBean.setVid(getArguments().getInt("vedioID"));				
				mBean.setQid(mList.get(i).getID());
				mFQuestionList.add(mBean);
			}
		}		
		//把数据转换成服务器接受的字符串
		Gson gson = new Gson();
		//把对象转换成json串
		String s = gson.toJson(mFQuestionList);
		
		return s;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.practice_submit_btn: {
			
			Log.i(TAG, "accountID"+getArguments().getString("accountID"));
			
			selectList = new ArrayList<PracticeQuestionBean>();
			
			/**
			 * 获取适配器中题目的选择数据
			 */
			mSQuestionList = new ArrayList<SQuestionBean>();
			// The adapter exists only after a fetch returned at least one question, so pressing
			// submit before then does nothing.
			if(mPracticeFramentAdapter==null){
				break;
			}
			// The answers come from the adapter's selection list; a size different from mList is
			// reported as unfinished work.
			selectList = mPracticeFramentAdapter.getSelectList();
			Log.i(TAG, "selectList.size()"+selectList.size());
			Log.i(TAG, "mList.size()"+mList.size());
			for(int j=0;j<selectList.size();j++){
				Log.i(TAG, "selectList+"+j+selectList.get(j).getSelectAnswer());
			}
			if(selectList.size()!=mList.size()){
				Toast.makeText(getActivity(), "亲，题目没有做完哦！", Toast.LENGTH_SHORT).show();
				break;
			}
			//最终提交到服务器的选题
			String parm = getmSQuestionListString();
			//用于提交选中的错题
			String parm2 = getmFQuestionListString();
			/**
			 * 证明其已经提交过
			 */
			isSubit = true;
			// isSubit is already true, so this run takes the submit branch, which sends the
			// wrong-answer JSON in params[1] to saveAllErrQus.
			HttpUrlAsyncTask mAsyncTask = new HttpUrlAsyncTask();
			mAsyncTask.execute(new String[]{parm,parm2});
			
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义网络连接工具
	 *
	 */
	public class HttpUrlAsyncTask extends AsyncTask<String, Integer, String>
	{
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			
			// Runs after both fetch and submit; an empty mList hides the list area and the submit
			// button and shows the no-questions text.
			if(mList.size()==0){
				mLayout.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText("暂无练习题！");
				btn_submit.setVisibility(View.GONE);
			}else{
				// Teachers see the questions but never the submit button.
				btn_submit.setVisibility(getArguments().getBoolean("isTeacher") ? View.GONE : View.VISIBLE);
				/**
				 * 1、数据 @param mList传入
				 * 2、上下文环境 @param context传入
				 * 
				 */
				mPracticeFramentAdapter = new PracticeFramentAdapter(getActivity(),mList);
				// Replaces any earlier adapter, so later submits read their selections from this
				// new instance.
				mListView.setAdapter(mPracticeFramentAdapter);
				
				// A null result during a submit means saveAllErrQus returned no object or an
				// exception was caught; any non-null result counts as success.
				if(isSubit && result == null){
					Toast.makeText(getActivity(), "提交失败，网络错误", Toast.LENGTH_SHORT).show();
				}else if(isSubit){
					Toast.makeText(getActivity(), "提交成功!", Toast.LENGTH_SHORT).show();

					// Puts the new adapter into submitted mode and redraws the rows.
					mPracticeFramentAdapter.isSubmit(true);
					mPracticeFramentAdapter.notifyDataSetChanged();
				}
				// Cleared after every run, so the next task fetches again unless onClick sets the
				// flag first.
				isSubit = false;

				
			}
		

			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			
			
			
			try {
				
				
				// This read happens on the background thread; onClick sets the flag before
				// execute, and that is what sends this run to the submit call.
				if(isSubit){
					 			
					ConnectInternet mInternet = new ConnectInternet("saveAllErrQus",
							params[1]);
					/**
					 * 接受服务器返回的提交结果
					 */
					SoapObject mSoapObject = mInternet.getObject();
					Log.e(TAG, "saveAllErrQus ="+mSoapObject);
					// Any non-null reply counts as success; the object's content is not checked.
					if(mSoapObject!=null){
						return "true";
					}
				}else {	
					// Fetch branch: the questions for the video id come back as a SoapObject, and
					// setData parses them into mList here on the background thread, before
					// onPostExecute reads the list.
					ConnectInternet mInternet = new ConnectInternet("getQuestionsByVid",
							getArguments().getInt("vedioID"));
					/**
					 * 接受服务器返回的习题参数
					 */
					SoapObject mSoapObject = mInternet.getObject();
					
					setData(mSoapObject);
				}

			} catch (Exception e) {
				Log.e(TAG, "Exception"+e);		
			}
			// Fetches always end here with null; only submits use the result.
			return null;
		}
	   
	}
}
